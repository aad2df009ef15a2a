// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world;

/** An interaction outcome together with the resulting object (e.g. the used stack). */
public class InteractionResultHolder<T> {
    private final InteractionResult result;
    private final T object;

    public InteractionResultHolder(InteractionResult result, T object) { this.result = result; this.object = object; }

    /** pass(obj): nothing happened, let other handlers act. */
    public static <T> InteractionResultHolder<T> m_19098_(T obj) { return new InteractionResultHolder<>(InteractionResult.PASS, obj); }
    /** sidedSuccess(obj, clientSide): success on the client, consumed on the server. */
    public static <T> InteractionResultHolder<T> m_19092_(T obj, boolean clientSide) {
        return new InteractionResultHolder<>(clientSide ? InteractionResult.SUCCESS : InteractionResult.CONSUME, obj);
    }

    /** Stand-in: the result. */
    public InteractionResult standinResult() { return result; }
    /** Stand-in: the object. */
    public T standinObject() { return object; }
}
