package com.gardatix.newyearphotoframes;

/**
 * The text screen the landscape and double-frame editors open; it works as TextActivity does.
 */
public class LandscapeTextActivity extends TextActivity {
}
