package sakh.com.main;

/**
 * The launcher: BaseActivity shows the chosen section's fragment in content_frame. It is declared
 * singleTop, so section changes from other screens arrive through onNewIntent.
 */
public class MainActivity extends BaseActivity {
}
