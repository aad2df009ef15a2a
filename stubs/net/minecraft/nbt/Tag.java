// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.nbt;

/** A value in a tag tree; each kind has its NBT type id (10 = compound, 9 = list, ...). */
public interface Tag {
    int TAG_BYTE = 1, TAG_INT = 3, TAG_LONG = 4, TAG_FLOAT = 5, TAG_DOUBLE = 6,
        TAG_STRING = 8, TAG_LIST = 9, TAG_COMPOUND = 10, TAG_INT_ARRAY = 11;

    /** The stand-in's type id of this tag. */
    int typeId();

    /** The stand-in's deep copy of this tag. */
    Tag copyTag();
}
