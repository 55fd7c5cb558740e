/*
 * Stand-in for MRJ Adapter's net.roydesign.mac.MRJAdapter, which no registry here serves. It only
 * keeps the quit listener that the program registers: the Mac application menu that would call it
 * does not exist here.
 */
package net.roydesign.mac;

import java.awt.event.ActionListener;

public class MRJAdapter {

    static ActionListener quitApplicationListener;
    // listener that the application menu's Quit item would call

    public static void addQuitApplicationListener(ActionListener listener) {
        quitApplicationListener = listener;
    }
}
