/*
 * Declares an empty class with no members or behavior.
 */
package androidx.transition

class FragmentTransitionSupport1
