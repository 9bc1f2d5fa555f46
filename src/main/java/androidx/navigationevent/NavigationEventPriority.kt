package androidx.navigationevent

/**
 * Wraps an Int behind a private constructor, so Overlay (0) and Default (1) are the only
 * instances.
 */
@JvmInline
public value class NavigationEventPriority private constructor(private val value: Int) {
    public companion object {
        /**
         * The priority for handlers that handle navigation events for overlays.
         */
        public val Overlay: NavigationEventPriority = NavigationEventPriority(0)

        /**
         * The priority for handlers that handle navigation events without any specific
         * priority.
         */
        public val Default: NavigationEventPriority = NavigationEventPriority(1)
    }
}
