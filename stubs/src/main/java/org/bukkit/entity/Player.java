// Stand-in for Paper's API (stubs/, not Paper): an online player.
package org.bukkit.entity;

import java.util.function.Consumer;

import net.kyori.adventure.text.Component;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

/** An online player: no operator, holding no permission. */
public class Player extends OfflinePlayer implements CommandSender {

    private final Consumer<Component> chat;

    public Player(String name, Consumer<Component> chat) {
        super(name);
        this.chat = chat;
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
