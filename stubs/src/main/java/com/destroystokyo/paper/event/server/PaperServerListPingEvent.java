// Stand-in for Paper's API (stubs/, not Paper): what the server answers a client's server-list ping.
package com.destroystokyo.paper.event.server;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.util.CachedServerIcon;

/** Fired off the main thread for each ping; listeners change the answer. */
public class PaperServerListPingEvent {

    /** One entry of the player sample shown on hover. */
    public record ListedPlayerInfo(String name, UUID id) {
    }

    /**
     * Final with no setter in this stub, unlike Paper's event, which offers setNumPlayers. This
     * event is also not cancellable here, unlike Paper's.
     */
    private final int numPlayers;
    private final List<ListedPlayerInfo> listedPlayers = new ArrayList<>();
    private Component motd;
    private int maxPlayers;
    private boolean hidePlayers;
    private String version;
    private int protocolVersion;
    private CachedServerIcon serverIcon;

    public PaperServerListPingEvent(Component motd, int numPlayers, int maxPlayers, String version,
                                    int protocolVersion) {
        this.motd = motd;
        this.numPlayers = numPlayers;
        this.maxPlayers = maxPlayers;
        this.version = version;
        this.protocolVersion = protocolVersion;
    }

    public Component motd() {
        return motd;
    }

    public void motd(Component value) {
        motd = value;
    }

    public int getNumPlayers() {
        return numPlayers;
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    public void setMaxPlayers(int value) {
        maxPlayers = value;
    }

    public boolean shouldHidePlayers() {
        return hidePlayers;
    }

    public void setHidePlayers(boolean value) {
        hidePlayers = value;
    }

    public List<ListedPlayerInfo> getListedPlayers() {
        return listedPlayers;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String value) {
        version = value;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(int value) {
        protocolVersion = value;
    }

    public CachedServerIcon getServerIcon() {
        return serverIcon;
    }

    public void setServerIcon(CachedServerIcon value) {
        serverIcon = value;
    }
}
