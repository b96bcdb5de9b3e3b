package com.unity3d.player;

/**
 * STAND-IN for Unity's com.unity3d.player.UnityPlayer, which the Unity host provides in a game.
 * Only UnitySendMessage: it prints each message, so that a run shows what the game would receive.
 * It is compiled against and left out of the library's jar.
 */
public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String args) {
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + args);
    }
}
