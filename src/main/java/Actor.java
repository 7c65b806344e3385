// Held by GameCanvas.playerActor / enemyActor; nothing uses it yet.
public class Actor
{
}
