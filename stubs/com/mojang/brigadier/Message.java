// Stand-in for Brigadier's com.mojang.brigadier.Message (not the real library).
package com.mojang.brigadier;

/** Text that can be shown to a user. */
public interface Message {
    String getString();
}
