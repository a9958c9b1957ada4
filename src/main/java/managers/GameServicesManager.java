/*
 * Declares an empty class in the managers package, with no members.
 */
package managers;

public class GameServicesManager {
}
