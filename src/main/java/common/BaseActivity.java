package common;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's AppCompat screens; each screen wraps its own base context with the chosen
 * language.
 */
public class BaseActivity extends AppCompatActivity {
}
