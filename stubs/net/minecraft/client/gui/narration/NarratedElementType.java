// Stands in for the game's narrator: the kinds of thing a widget says.
package net.minecraft.client.gui.narration;

public enum NarratedElementType {
    TITLE,
    HINT
}
