/**
 * An abstract base type that declares no members of its own.
 */
public abstract class GameBase {
}
