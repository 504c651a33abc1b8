// Stand-in for Minecraft 1.20.1's net.minecraft.client.KeyMapping (not the real class).
package net.minecraft.client;

/** A key binding that counts presses; each m_90859_() call consumes one. */
public class KeyMapping {
    /** Extra: the constructor arguments. */
    public final String name;
    public final int keyCode;
    public final String category;

    private int queuedClicks;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.keyCode = keyCode;
        this.category = category;
    }

    /** consumeClick: true once per queued press. */
    public synchronized boolean m_90859_() {
        if (queuedClicks == 0) return false;
        queuedClicks--;
        return true;
    }

    /** Extra: queues one press, as the real key handler does on key down. */
    public synchronized void press() {
        queuedClicks++;
    }

    @Override
    public String toString() {
        return "KeyMapping[" + name + "]";
    }
}
