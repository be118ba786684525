/*
 * Draws a role either as a static shadow image or as an EffectAnimation built from seven
 * appearance slots mapped through UiHelper colour lookups. Each constructor, and setAppearance,
 * chooses the shadow when the first two appearance values both have a zero low byte, and sizes the
 * widget bounds from the chosen picture. paint and movement branch on shadowImage being null, so
 * the animation is only touched when no shadow is set. faded draws the animation at alpha 100.
 */
package app.game;

import effect.anim.EffectAnimation;
import game.ui.UiHelper;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.Widget;

public class RoleSprite extends Widget {
	public EffectAnimation sprite;
	public int gender;
	public int skinColor;
	public int clothing;
	public int hairColor;
	public int faceShape;
	public int eyeShape;
	public int headStyle;
	public GameImage shadowImage;
	public boolean faded;

	public RoleSprite(int gender, int parentId, int cycleCount) {
		this.gender = gender;
		this.skinColor = parentId;
		this.clothing = cycleCount;
		// Only the low bytes are tested, so 256 counts as zero just as 0 does and gives the
		// shadow.
		if ((gender & 0xFF) == 0 && (parentId & 0xFF) == 0) {
			this.shadowImage = this.loadImage("role_shadow.png", 6);
			this.setBounds(this.posX, this.posY, this.shadowImage.width,
					this.shadowImage.height, this.anchor);
		} else {
			// This constructor fixes slot 0 at 2, leaves slots 4 to 6 at 0 unmapped and plays at
			// duration 9.
			int[] statusList = new int[] { 2,
					UiHelper.mapClothesColor(this.gender),
					UiHelper.mapHairColor(this.skinColor),
					this.clothing, 0, 0, 0 };
			this.sprite = new EffectAnimation(statusList, 9);
			this.setBounds(this.posX, this.posY,
					this.sprite.getFrameHeight(), this.sprite.getFrameWidth(),
					this.anchor);
		}
	}

	public RoleSprite(int gender, int skinColor, int clothing,
			int hairColor, int faceShape, int eyeShape, int headStyle, int duration) {
		this.setAppearance(gender, skinColor, clothing, hairColor, faceShape, eyeShape, headStyle, duration);
	}

	public void setAppearance(int gender, int skinColor, int clothing, int hairColor,
			int faceShape, int eyeShape, int headStyle, int duration) {
		this.gender = gender;
		this.skinColor = skinColor;
		this.clothing = clothing;
		this.hairColor = hairColor;
		this.faceShape = faceShape;
		this.eyeShape = eyeShape;
		this.headStyle = headStyle;

		// Without gender and skin data only the shadow image is shown.
		if ((gender & 0xFF) == 0 && (skinColor & 0xFF) == 0) {
			this.shadowImage = this.loadImage("role_shadow.png", 6);
			this.setBounds(this.posX, this.posY, this.shadowImage.width,
					this.shadowImage.height, this.anchor);
		} else {
			int[] statusList = new int[] { this.headStyle,
					UiHelper.mapClothesColor(this.gender),
					UiHelper.mapHairColor(skinColor),
					this.clothing, UiHelper.mapWingsColor(this.hairColor),
					UiHelper.mapAccessoryColor(this.faceShape),
					UiHelper.mapHelmetColor(this.eyeShape) };
			// Dropping an earlier shadow lets paint and movement switch to the new animation when
			// setAppearance is called again on a shadow sprite.
			this.shadowImage = null;
			this.sprite = new EffectAnimation(statusList, duration);
			this.setBounds(this.posX, this.posY,
					this.sprite.getFrameHeight(), this.sprite.getFrameWidth(),
					this.anchor);
		}

	}

	public RoleSprite(int[] appearance) {
		// appearance needs at least seven elements. The shadow test reads slots 1 and 2, and the
		// mapping reads slots 0 to 6. Any slots past 6 stay 0 in the copy.
		if ((appearance[1] & 0xFF) == 0 && (appearance[2] & 0xFF) == 0) {
			this.shadowImage = this.loadImage("role_shadow.png", 6);
			this.setBounds(this.posX, this.posY, this.shadowImage.width,
					this.shadowImage.height, this.anchor);
		} else {
			int[] mapped = new int[appearance.length];
			mapped[0] = UiHelper.mapBodyColor(appearance[0]);
			mapped[1] = UiHelper.mapClothesColor(appearance[1]);
			mapped[2] = UiHelper.mapHairColor(appearance[2]);
			mapped[3] = appearance[3];
			mapped[4] = UiHelper.mapWingsColor(appearance[4]);
			mapped[5] = UiHelper.mapAccessoryColor(appearance[5]);
			mapped[6] = UiHelper.mapHelmetColor(appearance[6]);
			this.sprite = new EffectAnimation(mapped, 9);
			this.setBounds(this.posX, this.posY,
					this.sprite.getFrameHeight(), this.sprite.getFrameWidth(),
					this.anchor);
		}
	}

	@Override
	public void paint(BitmapGraphics canvasObj) {
		// After a shadow-only constructor sprite was never built, so this test has to come before
		// any use of sprite.
		if (this.shadowImage == null) {
			if (this.faded) {
				canvasObj.paint.setAlpha(100);
			}
			this.sprite.offsetX = this.getLeft();
			this.sprite.offsetY = this.getTop();
			this.sprite.paint(canvasObj);
			if (this.faded) {
				// Alpha goes back to 255 because the paint object is the canvas's own, and later
				// drawing would otherwise stay translucent.
				canvasObj.paint.setAlpha(255);
			}
		} else {
			canvasObj.drawImageAnchored(this.shadowImage, this.getLeft(),
					this.getTop(), 20);
		}
	}

	@Override
	public void movement() {
		if (this.shadowImage == null) {
			// Advances the animation one step per movement call; a shadow is static.
			this.sprite.advance();
		}
	}

}
