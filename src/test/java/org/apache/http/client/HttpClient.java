// HttpClient: a test-only stand-in for Apache's HttpClient interface, which Android's boot class
// path has but Robolectric's android-all jar lacks. Volley's Volley.newRequestQueue names it in a
// branch for Android before 2.3 that never runs; the JVM's verifier still loads the type, so it
// must exist. Nothing implements or calls it.
package org.apache.http.client;

public interface HttpClient {
}
