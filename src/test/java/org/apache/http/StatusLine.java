// StatusLine: a test-only stand-in for Apache's StatusLine interface, which Android's boot class path has but
// Robolectric's android-all jar lacks. Volley's BaseHttpStack names it in its legacy
// performRequest adapter, which nothing calls; the JVM's verifier still loads the type when it
// checks HurlStack, so it must exist. Nothing implements or calls it.
package org.apache.http;

public interface StatusLine {
}
