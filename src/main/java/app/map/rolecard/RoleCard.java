/*
 * Builds a role's card: a tiled background frame, a head panel on the left, an HP/MP panel on the
 * right and an empty placeholder region along the bottom. The constructor creates every child from
 * the given RoleConnect, and each paint places the children relative to the frame. On every paint,
 * HpMpPanel reads the role's current and maximum HP and MP, turns them into bar percentages and
 * label text, and sets the bag flags from BattleScene.gameData counters when the role's code
 * matches gameData.roleCode.
 */
package app.map.rolecard;

import HD.battle.connect.RoleConnect;
import HD.ui.map.player.HeadFrameInterface;
import HD.ui.map.uiinterface.UIConnect;

import android.util.Log;

import app.graphics.BitmapGraphics;

import app.map.roleslot.RolePlaceholder;

import battle2.BattleScene;

import ui.frame.TiledFrame;
import ui.frame.Widget;

/**
 * 头像角色卡 RoleCard
 */
public class RoleCard extends Widget implements UIConnect, HeadFrameInterface {
    public RolePlaceholder rolePlaceholder;

    public RoleCard(RoleConnect role, int x, int y, int anchor) {
        this.role = role;
        frame = new TiledFrame(loadImage("r.png", 5), 203, 63);
        hpMpPanel = new HpMpPanel();
        headInfo = new RoleHeadInfo(role);
        rolePlaceholder = new RolePlaceholder(role, frame.getLeft()+64,frame.getBottom()-8,frame.width3-72,40,20);

        posX = x;
        posY = y;
        width3 = frame.width3;
        // The height is fixed at 72 rather than taken from the frame.
        height3 = 72;
        this.anchor = anchor;

        // Logs the role's name and hair value each time a card is built.
        Log.i("moveber", role.getName()+"   "+role.getHair());
    }

    @Override
    public void onLoaded() {
        frame.onLoaded();
        hpMpPanel.onLoaded();
        headInfo.onLoaded();
        rolePlaceholder.onLoaded();
    }

    public TiledFrame frame;

    public HpMpPanel hpMpPanel;

    public RoleHeadInfo headInfo;

    public RoleConnect role;

    @Override
    public RoleConnect getRole() {
        return role;
    }

    @Override
    public void paint(BitmapGraphics g){
        frame.position(getMiddleX(), getMiddleY(), 3);
        frame.paint(g);

        headInfo.position(frame.getLeft() + 44, frame.getTop()+38, 3);
        headInfo.paint(g);

        // The panel's right edge sits 10 pixels inside the card's right edge, 2 pixels below the
        // card's middle.
        hpMpPanel.position(getRight()-10,getMiddleY()+2,10);
        hpMpPanel.paint(g);

        rolePlaceholder.position(headInfo.getRight(),frame.getBottom()+1,20);
        rolePlaceholder.paint(g);
    }


    /** Container holding one {@link HpBar} above one {@link MpBar};
     *  the bars are filled from the role in {@link #paint}. */
    public class HpMpPanel extends Widget {
        public HpBar hpBar;

        public MpBar mpBar;

        public HpMpPanel() {
            // The panel is a fixed 96 by 40 area, and both bars are positioned against its right
            // edge.
            setBounds(posX, posY, 96, 40, anchor);

            hpBar = new HpBar();
            mpBar = new MpBar();
        }

        @Override
        public void onLoaded() {
            hpBar.onLoaded();
            mpBar.onLoaded();
        }

        @Override
        public void paint(BitmapGraphics g){
            hpBar.position(getRight(), getMiddleY() - 2, 40);
            int hp = role.getHp();
            int hpMax = role.getHpMax();
            hpBar.valueLabel.setText(hp + "/" + hpMax);
            if (hpMax > 0) {
                // Integer percent: hp 37 of hpMax 120 gives 3700 / 120 = 30. A max of zero or less
                // gives 0 and avoids dividing by zero.
                hpBar.targetValue = hp * 100 / hpMax;
            } else {
                hpBar.targetValue = 0;
            }

            // The bag flag is updated only for the role whose code equals gameData.roleCode; for
            // any other role it keeps its previous value, false by default.
            if (role.getCode() == BattleScene.gameData.roleCode) {
                if (BattleScene.gameData.countQ > 0){
                    hpBar.showBag = true;
                }
                else {
                    hpBar.showBag = false;
                }
            }

            hpBar.paint(g);


            // The MP bar sits 3 pixels further in from the right edge and 2 pixels below the
            // middle, while the HP bar is 2 pixels above it.
            mpBar.position(getRight()-3, getMiddleY() + 2, 24);
            int mp = role.getMp();
            int mpMax = role.getMpMax();
            if (mpMax > 0) {
                mpBar.targetValue = mp * 100 / mpMax;
            } else {
                mpBar.targetValue = 0;
            }
            mpBar.valueLabel.setText(mp + "/" + mpMax);

            if (role.getCode() == BattleScene.gameData.roleCode) {
                if (BattleScene.gameData.countR > 0){
                    mpBar.showBag = true;
                }
                else {
                    mpBar.showBag = false;
                }
            }

            mpBar.paint(g);


        }
    }
}
