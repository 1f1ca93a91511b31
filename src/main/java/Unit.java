public final class Unit extends SpritePool {
	
	/**
	 * This counter is static, so every Unit pool and every moving barrel shares it. It counts
	 * frames while a barrel's action is 2.
	 */
	private static byte DonkeyWalk = 0;
	public Unit(boolean persistent) {
		super(true);
	}
	/**
	 * Only occupied slots are advanced and checked, and the advance comes before the collision and
	 * state rules.
	 */
	public final void update(int i) {

		if (!isFree(i)) {
			advance(i);
			update_class(i, this);

		} // end sprite check
	} // end function
	/**
	 * Applies per-stage collision and state rules to slot index. A hit releases the sprite, spawns
	 * a type-10 decoration, or changes the state of the player or the partner.
	 */
	private final void update_class(int i, Unit sp) {
		// ================================
		// Obstacle v. Hero Collision
		// ================================
		if (JumpGame.stageCode/10 == 1) { // Gameboy Stages
			if (sp.getType(i) == 1) { // Obstacle
				if (JumpGame.isHeroHitting(sp, i)) { // check if player hit obstacle
					if (sp.getLayer(i) == 4) { // oilcan
						RacingGame.playerState = 2; // fall down
						RacingGame.playerActionTimer = 0;
					} else if (sp.getLayer(i) == 5) { // barrle
						RacingGame.playerState = 3; // jump over
						RacingGame.playerActionTimer = 0;
					} else if (sp.getLayer(i) == 8) { // ghost
						RacingGame.partnerState = 2; // knocks down
						RacingGame.partnerActionTimer = 0;
					}
					int x = sp.getX(i);
					int y = sp.getY(i);
					// x and y are read before release so the decoration (type 10) can be spawned
					// where the obstacle stood.
					sp.release(i, true);
					sp.spawn(x, y, (short)10, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
					// Returning here keeps the partner check below from running on a slot that was
					// just released and reused.
					return;
				}

				// PARTNER OBSTACLE COLLISION CHECKS
				if (JumpGame.isPartnerHitting(sp, i)) { // check if partner hit obstacle
					if (sp.getLayer(i) == 4) { // oilcan
						RacingGame.partnerState = 2; // fall down
						RacingGame.partnerActionTimer = 0;
					} else if (sp.getLayer(i) == 5) { // barrle
						RacingGame.partnerState = 3; // jump over
						RacingGame.partnerActionTimer = 0;
					} else if (sp.getLayer(i) == 8) { // ghost
						RacingGame.playerState = 2; // knocks down
						RacingGame.playerActionTimer = 0;
					}
					int x = sp.getX(i);
					int y = sp.getY(i);
					sp.release(i, true);
					sp.spawn(x, y, (short)10, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
					return;
				}
			} else if (sp.getType(i) == 2) { // Enemy
				if (JumpGame.isHeroHitting(sp, i)) {
					sp.initSprite(i, 1, 0);
					RacingGame.playerState = 1;
				} else if (JumpGame.isPartnerHitting(sp, i)) {
					sp.initSprite(i, 1, 0);
					RacingGame.partnerState = 1;
				}
			} else if (sp.getType(i) == 3) { // Item
				// Fires only in the last 32 pixels of each 208-pixel span: x=400 gives
				// 400%208=192, which is above 176. The second test reads slot 0.
				if (sp.getX(i) % 208 > 176 && sp.getX(0) < 1700 && sp.getAction(i) != 1) { // once it picks off screen
					sp.initSprite(i, 1, 0);
					// On stage 13 the item also goes on to action 2 once its action 1 ends.
					if (JumpGame.stageCode == 13) {
						sp.setNextAction(i, (byte)2);
					}
				}
			} else if (sp.getType(i) == 11) { // Bonus
				if (sp.getAction(i) == 0) { // .. and available
					if (JumpGame.isHeroHitting(sp, i)) { // mario gets it
						sp.initSprite(i, 1, 0);
						RacingGame.playerAhead = true;

					} else if (JumpGame.isPartnerHitting(sp, i)) {
						sp.initSprite(i, 1, 0);
						RacingGame.playerAhead = false;
					}
				}
		}
		else if (sp.getType(i) == 10) { // decorations
			// remove
			if (sp.getGroup(i) == 0) {
				sp.release(i, true);
			}
		}
		} else if (JumpGame.stageCode/10 == 2) { // Flipnic Stages
			if (sp.getType(i) == 1) { // Obstacle
				// A hit needs group 16 or 13 on player slot 0, with a horizontal distance under
				// half the obstacle's box width. For example, a box width of 20 allows distances of
				// 0 to 9.
				if ((RacingGame.player.getGroup(0) == 16 || RacingGame.player.getGroup(0) == 13) && Math.abs(RacingGame.player.getX(0)-sp.getX(i)) < sp.getBoxWidth(i)/2) { // check if player hit obstacle
					// The layer is read before release, since the decoration may take this very slot.
					byte layer = sp.getLayer(i);
					sp.release(i, true);
					sp.spawn(sp.getX(i), sp.getY(i), (short)10, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
					if (layer == 11) { // pencil
						// partnerState holds the slot index of the obstacle hit here, not one of
						// the usual state codes.
						RacingGame.partnerState = (byte)i;
						RacingGame.timeLeft -= 75;
					} else if (layer == 13) { // note
						RacingGame.partnerState = (byte)i;
						// The bonus drops 1 point for every 2 pixels of offset: an offset of 6
						// gives 10-3=7. Offsets above 21 make it negative, and the result is cast
						// to byte.
						RacingGame.bonusScore = (byte)(10-(Math.abs(RacingGame.player.getX(0)-sp.getX(i))/2));
						RacingGame.score += RacingGame.bonusScore; // score bonus
					} else if (layer == 10) { // storm cloud
						RacingGame.partnerState = (byte)i;
						// This adds 10 to remainingLives.
						RacingGame.remainingLives += 10;
					} else if (layer == 3) { // amoeba
						// Every occupied item slot is released, and a decoration is spawned at the
						// position this pool holds for the same index.
						for (int j = 0; j < RacingGame.itemSprites.size(); j++) { 
							if (!RacingGame.itemSprites.isFree(j)) {
								RacingGame.itemSprites.release(j, true);
								sp.spawn(sp.getX(j), sp.getY(j), (short)10, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
							}
						}
					} else if (layer == 9) { // alarm clock
						RacingGame.partnerState = (byte)i;
						RacingGame.timeLeft += 150;
					}
				}
			} else if (sp.getType(i) == 10) { // decorations
				// remove
				if (sp.getGroup(i) == 0) {
					sp.release(i, true);
				}
			}
		} else if (JumpGame.stageCode/10 == 3) { // Donkey Kong stages
			if (sp.getType(i) == 1) { // obstacles
				if (JumpGame.isHeroHitting(sp, i)) { // check if player hit obstacle
					if (sp.getLayer(i) == 4) { // oilcan
						RacingGame.playerState = 2; // fall down
						RacingGame.playerActionTimer = 0;
					} else if (sp.getLayer(i) == 5) { // barrle
						RacingGame.playerState = 3; // jump over
						RacingGame.playerActionTimer = 0;
					} else if (sp.getLayer(i) == 8) { // ghost
						RacingGame.partnerState = 2; // knocks down
						RacingGame.partnerActionTimer = 0;
					}
					int x = sp.getX(i);
					int y = sp.getY(i);
					sp.release(i, true);
					sp.spawn(x, y, (short)10, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
					return;
				}

				// PARTNER OBSTACLE COLLISION CHECKS
				if (JumpGame.isPartnerHitting(sp, i)) { // check if partner hit obstacle
					if (sp.getLayer(i) == 4) { // oilcan
						RacingGame.partnerState = 2; // fall down
						RacingGame.partnerActionTimer = 0;
					} else if (sp.getLayer(i) == 5) { // barrle
						RacingGame.partnerState = 3; // jump over
						RacingGame.partnerActionTimer = 0;
					} else if (sp.getLayer(i) == 8) { // ghost
						RacingGame.playerState = 2; // knocks down
						RacingGame.playerActionTimer = 0;
					}
					int x = sp.getX(i);
					int y = sp.getY(i);
					sp.release(i, true);
					sp.spawn(x, y, (short)10, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
					return;
				}
			} else if (sp.getType(i) == 31) { // Barrels
				if (JumpGame.isHeroHitting(sp, i)) {
					// Player state 4 protects the player from the barrel.
					if (RacingGame.playerState != 4) {
						RacingGame.playerState = 1; // Falls down
						sp.initSprite(i, 1, 0);
					}
					} else if (JumpGame.isPartnerHitting(sp, i)) {
						// The partner check reads enemy slot 0's action, not this sprite's action.
						if (!(RacingGame.enemySprites.getAction(0) == 2)) {
							sp.initSprite(i, 1, 0);
							RacingGame.partnerState = 1;
						}
					}
			} else if (sp.getType(i) == 4) { // MOVING BARRELS
				// Stage codes in this family other than 31 to 33 leave the speed at 0, so the
				// barrel stays where it is.
				int spdBarrel = 0;
				if (JumpGame.stageCode == 31)
					spdBarrel = 3;
				else if (JumpGame.stageCode == 32)
					spdBarrel = 3;
				else if (JumpGame.stageCode == 33)
					spdBarrel = 4;
				sp.setPosition(i, sp.getX(i)+spdBarrel, sp.getY(i));
				if (RacingGame.isVariantA) {
					// With variant A the trigger starts at 160 within each 208-pixel span; the
					// else branch starts at 144.
					if (sp.getX(i) % 208 > 160 && sp.getX(0) < 1700 && sp.getAction(i) != 2) { // once it picks off screen
						sp.initSprite(i, 2, 0);
					}
					// After more than 25 frames the counter goes back to 0. This branch runs only
					// when isVariantA is true, so state 1 is always chosen.
					if (sp.getAction(i) == 2 && ++DonkeyWalk > 25) {
						DonkeyWalk = 0;
						if (RacingGame.isVariantA)
							sp.initSprite(i, 1, 0);
						else
							sp.initSprite(i, 0, 0);
					}
				}
				else {
					if (sp.getX(i) % 208 > 144 && sp.getX(0) < 1700 && sp.getAction(i) != 2) { // once it picks off screen
						sp.initSprite(i, 2, 0);
					}
					// Without variant A the wait is longer, more than 35 frames, and state 0 is
					// chosen.
					if (sp.getAction(i) == 2 && ++DonkeyWalk > 35) {
						DonkeyWalk = 0;
						if (RacingGame.isVariantA)
							sp.initSprite(i, 1, 0);
						else
							sp.initSprite(i, 0, 0);
					}
				}
			} else if (sp.getType(i) == 11) { // Bonus
				if (sp.getAction(i) == 0) { // .. and available
					if (JumpGame.isHeroHitting(sp, i)) { // mario gets it
						sp.initSprite(i, 1, 0);
						RacingGame.playerAhead = true;
					} else if (JumpGame.isPartnerHitting(sp, i)) {
						sp.initSprite(i, 1, 0);
						RacingGame.playerAhead = false;
					}
				}
			} else if (sp.getType(i) == 10) { // decorations
				// remove
				if (sp.getGroup(i) == 0) {
					sp.release(i, true);
				}
			}
		} else if (JumpGame.stageCode/10 == 4) {
			// Catalonia Stages
			if (sp.getType(i) == 21 || sp.getType(i) == 22) { // ice cream
				// A sprite more than 30 pixels past the left edge is released, but the hit loop
				// below still runs for this slot.
				if (sp.getX(i) < -30)  {
					sp.release(i, true);
				}	
				// projectile position inside the item's hit box
				for (int j = 0; j < RacingGame.itemSprites.size(); j++) { 
					// The projectile at index i must lie within the item's box: x + box x offset
					// to that + box width, y + box y to that + box height.
					if (!RacingGame.itemSprites.isFree(j)
							&& RacingGame.projectileSprites.getX(i) >= RacingGame.itemSprites.getX(j) + RacingGame.itemSprites.getBoxX(j)
							&& RacingGame.projectileSprites.getX(i) <= RacingGame.itemSprites.getX(j) + RacingGame.itemSprites.getBoxX(j) + RacingGame.itemSprites.getBoxWidth(j)
							&& RacingGame.projectileSprites.getY(i) >= RacingGame.itemSprites.getY(j) + RacingGame.itemSprites.getBoxY(j)
							&& RacingGame.projectileSprites.getY(i) <= RacingGame.itemSprites.getY(j) + RacingGame.itemSprites.getBoxY(j) + RacingGame.itemSprites.getBoxHeight(j)){
						
						// On a hit, both the sprite and the item are released, and a decoration
						// appears at the item's position. The item's layer is read first, since the
						// decoration may take its very slot.
						byte layer = RacingGame.itemSprites.getLayer(j);
						sp.release(i, true);
						RacingGame.itemSprites.release(j, true);
						RacingGame.itemSprites.spawn(RacingGame.itemSprites.getX(j), RacingGame.itemSprites.getY(j), (short)10, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
						if (layer == 12) { // pencil
							RacingGame.partnerState = (byte)j;
							RacingGame.timeLeft -= 75;
						} else if (layer == 13) { // note
							RacingGame.partnerState = (byte)j;
							// The note bonus here uses the vertical gap between projectile and
							// item: a gap of 8 gives 10-4=6.
							RacingGame.bonusScore = (byte)(10-(Math.abs(RacingGame.projectileSprites.getY(i)-RacingGame.itemSprites.getY(j))/2));
							RacingGame.score += RacingGame.bonusScore; // score bonus
						} else if (layer == 10) { // storm cloud
							RacingGame.partnerState = (byte)j;
							RacingGame.remainingLives += 10;
						} else if (layer == 3) { // amoeba
							for (int k = 0; k < RacingGame.itemSprites.size(); k++) { 
								if (!RacingGame.itemSprites.isFree(k)) {
									RacingGame.itemSprites.release(k, true);
									RacingGame.itemSprites.spawn(RacingGame.itemSprites.getX(k), RacingGame.itemSprites.getY(k), (short)10, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
								}
							}
						} else if (layer == 9) { // alarm clock
							RacingGame.partnerState = (byte)j;
							RacingGame.timeLeft += 150;
						}
						break;
					}
				}
			} else if (sp.getType(i) == 10) { // decorations
				// remove
				if (sp.getGroup(i) == 0) {
					sp.release(i, true);
				}
			}
		} else if (JumpGame.stageCode/10 == 5) {
			// Glacier Stages
			if (sp.getType(i) == 1) { // Obstacles
				// The Glacier stages react to stomps instead of contact. They use else-if without
				// a return, so the decoration check below still runs for this slot in the same
				// frame.
				if (JumpGame.isHeroStomping(sp, i)) { // check if player stammped obstacle
					if (sp.getLayer(i) == 4) { // oilcan
						RacingGame.playerState = 2; // fall down
						RacingGame.playerActionTimer = 0;
					} else if (sp.getLayer(i) == 5) { // barrle
						RacingGame.playerState = 3; // jump over
						RacingGame.playerActionTimer = 0;
					} else if (sp.getLayer(i) == 8) { // ghost
						RacingGame.partnerState = 2; // knocks down
						RacingGame.partnerActionTimer = 0;
					}
					int x = sp.getX(i);
					int y = sp.getY(i);
					sp.release(i, true);
					sp.spawn(x, y, (short)10, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
				}

				// PARTNER OBSTACLE COLLISION CHECKS
				else if (JumpGame.isPartnerStomping(sp, i)) { // check if partner hit obstacle
					if (sp.getLayer(i) == 4) { // oilcan
						RacingGame.partnerState = 2; // fall down
						RacingGame.partnerActionTimer = 0;
					} else if (sp.getLayer(i) == 5) { // barrle
						RacingGame.partnerState = 3; // jump over
						RacingGame.partnerActionTimer = 0;
					} else if (sp.getLayer(i) == 8) { // ghost
						RacingGame.playerState = 2; // knocks down
						RacingGame.playerActionTimer = 0;
					}
					int x = sp.getX(i);
					int y = sp.getY(i);
					sp.release(i, true);
					sp.spawn(x, y, (short)10, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
				}
			}
			// This check stands on its own, not in an else branch, so it is tested even after an
			// obstacle was handled above.
			if (sp.getType(i) == 10) { // decorations
				// remove
				if (sp.getGroup(i) == 0) {
					sp.release(i, true);
				}
			}
		}
	}
}
