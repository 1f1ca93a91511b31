/**
 * Always-persistent sprite pool whose update moves each sprite by its step.
 */
public final class ScrollingSpritePool extends SpritePool {
    public ScrollingSpritePool(boolean persistent) {
        super(true);
    }

    public final void update(int index) {
        this.advance(index);
    }
}
