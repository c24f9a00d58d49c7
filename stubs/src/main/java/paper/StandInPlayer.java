// Part of the Paper stand-in (stubs/, not Paper): a player who joined the stand-in server.
package paper;

import java.util.function.Consumer;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

/** An online player: no operator, holding no permission. */
class StandInPlayer implements Player {

    private final String name;
    private final Consumer<Component> chat;
    /** False until the player's first join has been handled. */
    boolean playedBefore;

    StandInPlayer(String name, Consumer<Component> chat) {
        this.name = name;
        this.chat = chat;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    @Override
    public boolean hasPermission(String permission) {
        return false;
    }

    @Override
    public void sendMessage(Component message) {
        chat.accept(message);
    }
}
