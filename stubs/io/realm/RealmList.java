/*
 * Stand-in for Realm Java's RealmList: the list type of the models' to-many fields, used as a
 * plain java.util.List.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
