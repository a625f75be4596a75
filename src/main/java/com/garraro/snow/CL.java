package com.garraro.snow;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Manifold;

/**
 * Contact listener of Play's world. The hero's fixture carries the user data "hero" and the
 * ground's "solid"; each time the two meet, the bounce sound plays while sound is on.
 */
public class CL implements ContactListener {

	@Override
	public void beginContact(Contact contact) {

		Object a = contact.getFixtureA().getUserData();
		Object b = contact.getFixtureB().getUserData();

		if (("hero".equals(a) && "solid".equals(b)) || ("solid".equals(a) && "hero".equals(b))) {
			if (Play.sound) {
				Play.bounceFx.play();
			}
		}
	}

	@Override
	public void endContact(Contact contact) {
	}

	@Override
	public void preSolve(Contact contact, Manifold oldManifold) {
	}

	@Override
	public void postSolve(Contact contact, ContactImpulse impulse) {
	}
}
