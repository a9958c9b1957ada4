/*
 * Holds shared string constants: a backend base address, the key names for its card, user and
 * arena data, the four arena status values, and the keys for the game's SharedPreferences file.
 * SoundManager reads SOUND_STATUS from the GAME_PREFERENCES file and treats a missing entry as
 * sound on.
 */
package tools;

/**
 * Parameters for the game
 *
 *
 */
public class Params {

	/**
	 * Base address of the game backend.
	 */
	public static final String GAME_LOCATION = "https://game-backend.example/";

	public static final String CARD_TYPE_LOCATION = "type";
	public static final String CARD_NUMBER_LOCATION = "number";
	public static final String ARENAS_LOCATION = "games";
	public static final String USER_NAME_LOCATION = "name";
	public static final String USER_SCORE_LOCATION = "score";
	public static final String USER_SESSION_LOCATION = "session";
	public static final String ARENA_STATUS_LOCATION = "status";
	public static final String ARENA_PLAYERS_LOCATION = "players";
	public static final String ARENA_CHAT_LOCATION = "chat";
	public static final String ARENA_MOVES_LOCATION = "moves";
	public static final String ARENA_CARDS_LOCATION = "cards";
	public static final String ARENA_JOKERS_LOCATION = "jokers";
	public static final String USERS_LOCATION = "users";
	public static final String WAITING_LIST_LOCATION = "WAITING_LIST";

	/**
	 * Arena status values. Each is a distinct string, so statuses can be compared with equals.
	 */
	public static final String ARENA_STATUS_NEW = "NEW_ARENA";
	public static final String ARENA_STATUS_PLAYING = "PLAYING_ARENA";
	public static final String ARENA_STATUS_END = "END_ARENA";
	public static final String ARENA_STATUS_RESIGNED = "RESIGNED_ARENA";
	/**
	 * Prefirence file name
	 */
	public static final String GAME_PREFERENCES = "QUINZA_GAME_PREFERENCES";
	/**
	 * Username location in the preferences
	 */
	public static final String GAME_PREFERENCES_USERNAME = "MY_USERNAME";

	/**
	 * Preference key for the player's id, kept in the same file as the username key.
	 */
	public static final String GAME_PREFERENCES_USER_ID ="MY_USER_ID";
	/**
	 * Sound status
	 */
	public static final String SOUND_STATUS ="SOUND_STATUS";
}
