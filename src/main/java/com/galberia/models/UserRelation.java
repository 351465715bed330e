package com.galberia.models;

import java.io.Serializable;

/**
 * One entry of the user's "user_relations" list. The app only keeps the list on the user, which
 * the Serializer stores, so the entry needs no fields of its own here.
 */
public class UserRelation implements Serializable {
	private static final long serialVersionUID = 1L;
}
