/*
 * Declares an empty package-private class with no members.
 */
package com.brarilin.missions.pad;

final class TelepadHudOverlay {
}
