/*
 * A touchable card widget for the battle picker. It wraps a PropCell model and reports hits
 * through it. On a confirmed tap it closes its owning BattleScene and sends the engine a packet
 * carrying the room id and the bound prop's level value. The GroupList it joins calls it through
 * GroupConnect (push, collideselect and the speed accessors), so push(true) must come before
 * collideselect or the tap is ignored.
 */
package game.battle3;

import app.loading.GameMain;

import ui.frame.Widget;

import ui.prop.PropCell;

import app.io.PrefixedDataOutput;

import app.eat.EatHolder;

import app.graphics.BitmapGraphics;

import menu.grouplist.GroupConnect;

import game.ScreenManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class BattleCardButton extends Widget implements GroupConnect {

    public PropCell model;

    public boolean pushed;

    public int roomId;

    public int speed;

    public BattleScene owner;

    public BattleCardButton(int x, int y, int anchor, int mapId, BattleScene owner) {
        this.owner = owner;
        roomId = mapId;
        model = new PropCell();

        // The widget's size is read once here from the fresh model; these are copied ints, so
        // later changes to the model's size do not resize the widget.
        int w = model.width3;
        int h = model.height3;

        posX = x;
        posY = y;
        width3 = w;
        height3 = h;
        this.anchor = anchor;
    }

    @Override
    public void onLoaded() {
        model.onLoaded();
    }

    @Override
    public boolean collide(int x, int y) {
        return model.contains(x, y);
    }

    @Override
    public boolean collideselect(int x, int y) {
        // Acts only when pushed and the point lies inside the model; it returns true after closing
        // the owner even if writing the payload throws.
        if (pushed && model.contains(x, y)) {
            ScreenManager.removeScreen(owner);

            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream output = new PrefixedDataOutput(baos);
                // Fields written are a zero byte, then roomId and levelValue as 4-byte ints (9
                // bytes before anything the PrefixedDataOutput wrapper adds), sent with command
                // byte -74.
                output.writeByte(0);
                output.writeInt(roomId);
                output.writeInt(model.prop.levelValue);

                byte payload[] = baos.toByteArray();
                GameMain.engineBridge.sendPacket((byte) -74, payload);
                battle2.BattleScene.gameData.buffEffect = new EatHolder(0);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    @Override
    public int getspeed() {
        return speed;
    }

    @Override
    public void paint(BitmapGraphics g) {
        // The model is re-centred on the widget's middle every paint, so moving the widget moves
        // the card.
        model.position(getMiddleX(), getMiddleY(), 0x3);
        model.paint(g);
    }

    @Override
    public void push(boolean pushed) {
        this.pushed = pushed;
    }

    @Override
    public void setspeed(int speed) {
        this.speed = speed;
    }

}
