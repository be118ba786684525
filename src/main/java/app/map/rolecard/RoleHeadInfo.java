/*
 * Paints a role's head panel: a frame image, a FaceWidget built from the role's hair value, a name
 * banner with text, a level label, and optional VIP, mercenary and evolution-star badges. The
 * constructor builds most parts from the RoleConnect. Each paint re-reads the level, name, VIP
 * state and mercenary state from the role. It also recreates the frame, face or a badge image when
 * that part is missing.
 */
package app.map.rolecard;

import HD.battle.connect.RoleConnect;

import app.graphics.BitmapGraphics;

import app.prop.ui.StarRating;

import app.ui.widget.FaceWidget;

import battle2.BattleScene;

import game.ui.RichText;
import game.ui.UiHelper;

import ui.frame.TransformedImageItem;
import ui.frame.Widget;

import ui.level.Level6Item;

/**
 * Avatar panel: a {@link FaceWidget} hair portrait inside the head
 * frame, with the name banner, level label, optional VIP / mercenary
 * badges and evolution stars.
 */
public class RoleHeadInfo extends Widget {
    public StarRating evolutionIcon;

    public TransformedImageItem nameBar;

    public TransformedImageItem frame;

    public RichText nameLabel;

    public Level6Item levelLabel;
    public TransformedImageItem vipIcon;

    public TransformedImageItem mercenaryIcon;

    public RoleConnect role;

    public FaceWidget hairView;

    public String name;

    public RoleHeadInfo(RoleConnect target) {
        role = target;
        frame = new TransformedImageItem(loadImage("headframe.png", 12));
        hairView = new FaceWidget(target.getHair());
        nameBar = new TransformedImageItem(loadImage("name_bar.png", 5));
        nameLabel = new RichText(UiHelper.font14Plain, target.getName());
        nameLabel.effectMode = 1;
        nameLabel.baseColor = 0xFFFFFF;
        nameLabel.textColor = 0;
        // The name is stored so paint can tell when the role's name has changed and reset the
        // label.
        name = target.getName();
        levelLabel = new Level6Item();
        levelLabel.setValue(String.valueOf(target.getLevel()));

        // The VIP icon is preloaded only when the target is the very object BattleScene.gameData;
        // paint also checks the active flag before drawing it.
        if (target == BattleScene.gameData) {
            vipIcon = new TransformedImageItem(loadImage("icon_vip.png", 6));
        }

        // Stars are created once, from the evolution level at construction time. A level of 0 or
        // less leaves evolutionIcon null, so no stars are drawn, and later level changes do not
        // rebuild them.
        if (target.getEvolutionLevel() > 0) {
            evolutionIcon = new StarRating(target.getEvolutionLevel());
        }

        setBounds(posX, posY, frame.width3, frame.height3, anchor);
    }


    @Override
    public void paint(BitmapGraphics g) {
        // The frame and hairView are recreated whenever they are null, so paint can draw even if
        // they were cleared.
        if (frame == null) {
            frame = new TransformedImageItem(loadImage("headframe.png", 12));
        }
        frame.position(getMiddleX(), getMiddleY(), 3);
        frame.paint(g);

        //头发图片
        if (hairView == null) {
            hairView = new FaceWidget(role.getHair());
        }
        hairView.position(frame.getMiddleX(), frame.getMiddleY() - 14, 3);
        hairView.paint(g);

        nameBar.position(frame.getMiddleX(), frame.getBottom() - 18, 33);
        nameBar.paint(g);

        nameLabel.position(nameBar.getMiddleX(), nameBar.getMiddleY(), 3);
        nameLabel.paint(g);

        if (evolutionIcon != null) {
            evolutionIcon.position(hairView.getLeft(), nameBar.getTop(), 36);
            evolutionIcon.paint(g);
        }


        //LV：x   代表等级
        levelLabel.setValue(String.valueOf(role.getLevel()));
        levelLabel.position(frame.getLeft() - 6, frame.getTop(), 20);
        levelLabel.paint(g);

        //VIP 点
        if (role == BattleScene.gameData && BattleScene.gameData.active) {
            // The icon is reloaded when the item, its image or the image's pixel data is missing.
            if (vipIcon == null || vipIcon.image == null || vipIcon.image.pixels == null) {
                vipIcon = new TransformedImageItem(loadImage("icon_vip.png", 6));
            }
            vipIcon.position(frame.getRight() - 24, levelLabel.getBottom(), 36);
            vipIcon.paint(g);
        }

        //是否是佣兵 显示
        if (role.isMer()) {
            // The mercenary word image is loaded on the first paint where isMer returns true.
            if (mercenaryIcon == null) {
                mercenaryIcon = new TransformedImageItem(loadImage("word_mercenary.png", 7));
            }
            mercenaryIcon.position(frame.getRight() - 3, levelLabel.getBottom() + 3, 36);
            mercenaryIcon.paint(g);
        }

        // The comparison is by reference, so the label is reset whenever getName returns a
        // different String object from the one stored.
        if (name != role.getName()) {
            name = role.getName();
            nameLabel.setText(name);
        }
    }
}
