/* Stand-in for the maker's resources manager of a notification producer. */
package fr.belmerix.gind.event.producer;

public interface ResourcesManager {
}
