package fr.veldelio.voile.worldevent;

/**
 * The mechanic half of a {@link VoileEvent}.
 *
 * <p>A handler may be shared by every running instance at once, so anything an
 * event has to remember belongs in {@link ActiveEvent#state()}.
 */
public interface EventHandler {

    /** A handler that changes nothing. */
    EventHandler NOTHING = new EventHandler() {};

    /** Fired once, when the event starts. */
    default void start(ActiveEvent event) {}

    /** Fired on each tick while the event runs. */
    default void tick(ActiveEvent event) {}

    /** Fired once, when the event ends. */
    default void end(ActiveEvent event) {}

    /** Cleanup hook; by default the same as {@link #end}. */
    default void cleanup(ActiveEvent event) {
        // An overridden end also runs on cleanup, unless cleanup is overridden too.
        end(event);
    }
}
