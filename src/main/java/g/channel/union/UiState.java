package g.channel.union;

/**
 * What the login screen shows; LoginViewModel posts it.
 */
public class UiState {
}
