/*
 * Plain applet whose only behaviour is painting a white background.
 */
package com.belnonex.iflow.apps.devclient;

import java.applet.Applet;
import java.awt.Color;

public class JvmHolder extends Applet {
    public void init() {
        setBackground(Color.WHITE);
    }
}
