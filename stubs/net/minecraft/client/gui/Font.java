// Stands in for the game's font: passed to the draw calls, which record text rather than draw it.
package net.minecraft.client.gui;

public class Font {
}
