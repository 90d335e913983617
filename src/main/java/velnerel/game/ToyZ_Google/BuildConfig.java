package velnerel.game.ToyZ_Google;

/**
 * Build configuration.
 */
public final class BuildConfig {
	public static final boolean DEBUG = false;
}
