/*
 * Routes Realm's per-class persistence work for thirteen model classes to static methods on each
 * class's proxy type, such as DBTagRealmProxy for DBTag. Each dispatching method first settles on
 * a Class: it is either passed in, or read from an object, where a RealmObjectProxy is replaced by
 * its superclass. It then tests that Class for exact equality against the model classes, in the
 * same fixed order in every method, and forwards the arguments to the one proxy that matches. A
 * class that matches none of them ends in the exception built by getMissingProxyClassException.
 * Shared state is limited to the unmodifiable MODEL_CLASSES set and the thread-local object
 * context that newInstance fills and clears around construction of a proxy.
 */
package io.realm;

import android.util.JsonReader;

import io.realm.annotations.RealmModule;
import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is a Realm module that covers the model classes listed below. It extends
 * RealmProxyMediator, so callers reach these classes through the base type's methods rather than
 * naming the proxy types themselves. Adding a model class means adding it to MODEL_CLASSES and
 * adding one matching branch to every dispatching method. A class that is in the set but has no
 * branch in some method would pass membership checks and then hit the exception branch in that
 * method.
 */
@RealmModule
class CommunityRealmLibraryModuleMediator extends RealmProxyMediator {

    /**
     * Holds the model classes this mediator can serve, and getModelClasses hands it out directly.
     * It is assigned once in the static block below and is never reassigned. Its contents should
     * stay in step with the equality branches in every method, since each branch is written out by
     * hand for each of the thirteen classes.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // Fills a private, modifiable HashSet first and publishes only the read-only wrapper.
        // Because of this, code that receives the set from getModelClasses cannot change it.
        // Adding the same class twice would have no effect, since a HashSet ignores duplicates.
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<>();
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBTag.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBStack.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBBanner.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBUser.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBWebView.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBAccount.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBComment.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBPost.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBFeed.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBString.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBNotification.class);
        // Collections.unmodifiableSet returns a view whose mutators throw
        // UnsupportedOperationException. The backing HashSet is reachable only through this local
        // variable, so the contents cannot change after class initialization completes.
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    /**
     * Builds the schema description for one model class inside the given RealmSchema by delegating
     * to that class's proxy. For example, passing DBPost.class reaches the DBPost branch, which
     * returns DBPostRealmProxy.createRealmObjectSchema(realmSchema). The result is whatever that
     * proxy method returns; this method adds nothing to it.
     */
    @Override
    public RealmObjectSchema createRealmObjectSchema(Class<? extends RealmModel> clazz, RealmSchema realmSchema) {
        // checkClass from the base mediator runs before any branch is tested. If it lets through a
        // class that none of the thirteen branches match, the final else still throws, so no call
        // reaches a proxy for an unknown class.
        checkClass(clazz);

        // The branches use Class.equals, which tests exact identity, not assignability. A subclass
        // of a model class therefore matches none of them and falls to the exception. Since each
        // class appears once, the order of the tests does not change which branch is taken.
        if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
            return DBTagRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
            return DBStackRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
            return DBBannerRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
            return DBUserRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
            return DBWebViewRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
            return DBAccountRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
            return DBCommentRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
            return DBPostRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
            return DBFeedRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
            return DBStringRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
            return DBUserInfoRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
            return DBCampaignTagRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
            return DBNotificationRealmProxy.createRealmObjectSchema(realmSchema);
        } else {
            // getMissingProxyClassException returns an exception rather than throwing it, and the
            // throw here makes it propagate. Because of that throw the method has no normal return
            // path for an unlisted class, which the compiler requires for a non-void method.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Checks the stored table for one model class against what its proxy expects, and returns that
     * proxy's ColumnInfo. allowExtraColumns is passed through unchanged to the proxy's
     * validateTable. How columns that are missing, extra or mismatched are treated is decided
     * there, not in this class.
     */
    @Override
    public ColumnInfo validateTable(Class<? extends RealmModel> clazz, SharedRealm sharedRealm, boolean allowExtraColumns) {
        // Uses the same guard as the other class-driven methods. The ColumnInfo returned from here
        // is the kind of value that newInstance later accepts through its columnInfo parameter.
        checkClass(clazz);

        if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
            return DBTagRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
            return DBStackRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
            return DBBannerRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
            return DBUserRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
            return DBWebViewRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
            return DBAccountRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
            return DBCommentRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
            return DBPostRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
            return DBFeedRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
            return DBStringRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
            return DBUserInfoRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
            return DBCampaignTagRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
            return DBNotificationRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else {
            // Reached only when clazz passed checkClass but equals none of the thirteen model
            // classes. For example, a model class added to the module without a branch here would
            // land on this line.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns the field name list that the matching proxy reports for the model class. The list
     * object comes straight from the proxy's static getFieldNames. Whether callers may change it
     * depends on that method, not on this dispatcher.
     */
    @Override
    public List<String> getFieldNames(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
            return DBTagRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
            return DBStackRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
            return DBBannerRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
            return DBUserRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
            return DBWebViewRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
            return DBAccountRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
            return DBCommentRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
            return DBPostRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
            return DBFeedRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
            return DBStringRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
            return DBUserInfoRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
            return DBCampaignTagRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
            return DBNotificationRealmProxy.getFieldNames();
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Maps a model class to the table name its proxy reports, by calling the proxy's static
     * getTableName. No naming rule is applied in this class: the string returned is exactly what
     * the proxy gives.
     */
    @Override
    public String getTableName(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
            return DBTagRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
            return DBStackRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
            return DBBannerRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
            return DBUserRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
            return DBWebViewRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
            return DBAccountRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
            return DBCommentRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
            return DBPostRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
            return DBFeedRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
            return DBStringRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
            return DBUserInfoRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
            return DBCampaignTagRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
            return DBNotificationRealmProxy.getTableName();
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Creates a proxy object bound to an existing row. It does not pass the row to the proxy
     * constructor. Instead it places baseRealm, row, columnInfo, acceptDefaultValue and
     * excludeFields in the thread-local object context just before calling the no-argument proxy
     * constructor. The caller must pass a BaseRealm as baseRealm; any other object fails the cast
     * with a ClassCastException before anything is set.
     */
    @SuppressWarnings("cast")
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz,
                                                Object baseRealm,
                                                Row row,
                                                ColumnInfo columnInfo,
                                                boolean acceptDefaultValue,
                                                List<String> excludeFields) {
        // BaseRealm.objectContext is per-thread, so this context can be filled and cleared here
        // without affecting proxies being built on other threads at the same time.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // The context is filled before checkClass and before construction, so a proxy created
            // in any branch below can find its realm, row and column info in the context. If the
            // order were reversed, the constructor would run while the context was still empty.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            // checkClass runs inside the try block. If it throws for a rejected class, the finally
            // block still clears the context that was just set on this thread.
            checkClass(clazz);

            if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
                // clazz.cast both gives the result the generic type E and checks at run time that
                // the new proxy is an instance of the requested model class. If DBTagRealmProxy
                // were not assignable to DBTag, this line would throw ClassCastException instead
                // of returning.
                return clazz.cast(new DBTagRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
                return clazz.cast(new DBStackRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
                return clazz.cast(new DBBannerRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
                return clazz.cast(new DBUserRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
                return clazz.cast(new DBWebViewRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
                return clazz.cast(new DBAccountRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
                return clazz.cast(new DBCommentRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
                return clazz.cast(new DBPostRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
                return clazz.cast(new DBFeedRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
                return clazz.cast(new DBStringRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
                return clazz.cast(new DBUserInfoRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
                return clazz.cast(new DBCampaignTagRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
                return clazz.cast(new DBNotificationRealmProxy());
            } else {
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            // Clearing in finally covers the normal return, the missing-proxy exception and any
            // exception from a proxy constructor. Without it, the row and realm from this call
            // would stay in the thread's context into the next use of that context on this thread.
            objectContext.clear();
        }
    }

    /**
     * Returns the same unmodifiable set on every call, built by the static initializer. Callers
     * can read it and test membership, but any attempt to add or remove a class throws.
     */
    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    /**
     * Copies an object into the realm, or updates the matching stored object, by routing to the
     * proxy's copyOrUpdate. The update flag and the cache map are passed through unchanged. There
     * is no checkClass call here; an object of an unlisted class is stopped only by the final
     * else. A null obj fails with NullPointerException at the first getClass call.
     */
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update,
                                                 Map<RealmModel, RealmObjectProxy> cache) {
        // A managed object is a proxy instance, so its own class would be DBPostRealmProxy rather
        // than DBPost, and no branch would match. Taking getSuperclass for RealmObjectProxy
        // instances turns it back into the model class. This relies on each proxy directly
        // extending its model class, which the casts in newInstance need for success. For a plain
        // model object, getClass is used as it is.
        Class<E> clazz = (obj instanceof RealmObjectProxy) ? (Class<E>) obj.getClass().getSuperclass() : (Class<E>) obj.getClass();

        if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
            return clazz.cast(DBTagRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBTag) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
            return clazz.cast(DBStackRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBStack) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
            return clazz.cast(DBBannerRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBBanner) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
            return clazz.cast(DBUserRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBUser) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
            return clazz.cast(DBWebViewRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBWebView) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
            return clazz.cast(DBAccountRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBAccount) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
            return clazz.cast(DBCommentRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBComment) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
            return clazz.cast(DBPostRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBPost) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
            return clazz.cast(DBFeedRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBFeed) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
            return clazz.cast(DBStringRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBString) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
            return clazz.cast(DBUserInfoRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBUserInfo) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
            return clazz.cast(DBCampaignTagRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBCampaignTag) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
            return clazz.cast(DBNotificationRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBNotification) obj, update, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Writes one object through the matching proxy's insert, using the caller's cache. Both a
     * plain model object and a proxy instance are routed by model class, because the proxy case
     * takes the superclass as in copyOrUpdate. The cache is shared with the proxy call, so
     * whatever the proxy records in it stays visible to the caller after the call.
     */
    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // Uses the same class resolution as copyOrUpdate. The whole conditional is cast to
        // Class<RealmModel> so that it can be compared with each model class literal in the
        // branches below.
        Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

        if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
            DBTagRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBTag) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
            DBStackRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBStack) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
            DBBannerRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBBanner) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
            DBUserRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBUser) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
            DBWebViewRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBWebView) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
            DBAccountRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBAccount) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
            DBCommentRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBComment) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
            DBPostRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBPost) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
            DBFeedRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBFeed) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
            DBStringRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBString) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
            DBUserInfoRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBUserInfo) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
            DBCampaignTagRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBCampaignTag) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
            DBNotificationRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBNotification) object, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Inserts a whole collection of objects, which are expected to share one model class. The
     * first element is inserted on its own, and the remaining elements are then handed to the same
     * proxy's iterator-based insert. Both calls share a single cache map created here, so anything
     * the first call records is visible to the rest of the batch.
     */
    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // The map's initial capacity is set to the collection size as a sizing hint. For example,
        // a list of 50 objects starts with capacity 50. The map is local to this call and is
        // discarded when it returns.
        Map<RealmModel, Long> cache = new HashMap<>(objects.size());
        // An empty collection skips everything: no proxy is called, nothing is written and no
        // exception is raised.
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // Only this first element decides the routing for the whole batch. If the collection
            // starts with a DBComment, every remaining element goes to
            // DBCommentRealmProxy.insert(realm, iterator, cache). Objects of other classes are not
            // re-routed by this method.
            Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());
            if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
                DBTagRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBTag) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
                DBStackRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBStack) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
                DBBannerRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBBanner) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
                DBUserRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBUser) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
                DBWebViewRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBWebView) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
                DBAccountRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBAccount) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
                DBCommentRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBComment) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
                DBPostRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBPost) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
                DBFeedRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBFeed) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
                DBStringRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBString) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
                DBUserInfoRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBUserInfo) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
                DBCampaignTagRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBCampaignTag) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
                DBNotificationRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBNotification) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // The iterator has already consumed the first element, so the proxy starts with the
            // second one. For a collection of one element this test is false and the method ends
            // after the single insert. For three elements, one is inserted above and the remaining
            // two go to the iterator call.
            if (iterator.hasNext()) {
                if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
                    DBTagRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
                    DBStackRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
                    DBBannerRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
                    DBUserRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
                    DBWebViewRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
                    DBAccountRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
                    DBCommentRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
                    DBPostRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
                    DBFeedRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
                    DBStringRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
                    DBUserInfoRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
                    DBCampaignTagRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
                    DBNotificationRealmProxy.insert(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Inserts a new object or updates the stored one by routing to the matching proxy's
     * insertOrUpdate. The caller's cache map is passed straight through. As in insert, a proxy
     * instance is routed by its superclass, and a class outside the listed thirteen reaches the
     * exception.
     */
    @Override
    public void insertOrUpdate(Realm realm, RealmModel obj, Map<RealmModel, Long> cache) {
        Class<RealmModel> clazz = (Class<RealmModel>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
            DBTagRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBTag) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
            DBStackRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBStack) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
            DBBannerRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBBanner) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
            DBUserRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBUser) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
            DBWebViewRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBWebView) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
            DBAccountRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBAccount) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
            DBCommentRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBComment) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
            DBPostRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBPost) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
            DBFeedRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBFeed) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
            DBStringRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBString) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
            DBUserInfoRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBUserInfo) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
            DBCampaignTagRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBCampaignTag) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
            DBNotificationRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBNotification) obj, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * This collection form mirrors the collection insert: the first element picks the proxy, the
     * rest go through that proxy's iterator-based insertOrUpdate, and one local cache map is
     * shared by both calls. An empty collection does nothing and returns.
     */
    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        Map<RealmModel, Long> cache = new HashMap<>(objects.size());
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // The class is resolved once, from the first element only, and reused for the routing
            // of the remaining elements below.
            Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
                DBTagRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBTag) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
                DBStackRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBStack) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
                DBBannerRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBBanner) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
                DBUserRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBUser) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
                DBWebViewRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBWebView) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
                DBAccountRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBAccount) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
                DBCommentRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBComment) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
                DBPostRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBPost) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
                DBFeedRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBFeed) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
                DBStringRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBString) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
                DBUserInfoRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBUserInfo) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
                DBCampaignTagRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBCampaignTag) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
                DBNotificationRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBNotification) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // This is skipped when the collection held exactly one element, because the iterator
            // has nothing left. Otherwise the same iterator, already moved past the first element,
            // goes to the proxy chosen above.
            if (iterator.hasNext()) {
                if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
                    DBTagRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
                    DBStackRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
                    DBBannerRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
                    DBUserRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
                    DBWebViewRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
                    DBAccountRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
                    DBCommentRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
                    DBPostRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
                    DBFeedRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
                    DBStringRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
                    DBUserInfoRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
                    DBCampaignTagRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
                    DBNotificationRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Builds or updates an object from a JSONObject by routing to the proxy's
     * createOrUpdateUsingJsonObject. The update flag is passed through unchanged. JSONException
     * from the proxy propagates to the caller unchanged. The returned object is cast to the
     * requested model type before it is handed back.
     */
    @SuppressWarnings("cast")
    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update)
        throws JSONException {
        checkClass(clazz);

        if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
            return clazz.cast(DBTagRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
            return clazz.cast(DBStackRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
            return clazz.cast(DBBannerRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
            return clazz.cast(DBUserRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
            return clazz.cast(DBWebViewRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
            return clazz.cast(DBAccountRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
            return clazz.cast(DBCommentRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
            return clazz.cast(DBPostRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
            return clazz.cast(DBFeedRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
            return clazz.cast(DBStringRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
            return clazz.cast(DBUserInfoRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
            return clazz.cast(DBCampaignTagRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
            return clazz.cast(DBNotificationRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Creates an object by reading from an android.util.JsonReader stream, through the matching
     * proxy's createUsingJsonStream. There is no update flag in this form. Read errors propagate
     * as IOException, and the reader's position after the call is left to the proxy.
     */
    @SuppressWarnings("cast")
    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader)
        throws IOException {
        checkClass(clazz);

        if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
            return clazz.cast(DBTagRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
            return clazz.cast(DBStackRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
            return clazz.cast(DBBannerRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
            return clazz.cast(DBUserRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
            return clazz.cast(DBWebViewRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
            return clazz.cast(DBAccountRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
            return clazz.cast(DBCommentRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
            return clazz.cast(DBPostRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
            return clazz.cast(DBFeedRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
            return clazz.cast(DBStringRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
            return clazz.cast(DBUserInfoRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
            return clazz.cast(DBCampaignTagRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
            return clazz.cast(DBNotificationRealmProxy.createUsingJsonStream(realm, reader));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Makes an unmanaged copy of a managed object, going no deeper than maxDepth into linked
     * objects, by routing to the proxy's createDetachedCopy. The cache maps source objects to copy
     * data and is shared with the proxy for the whole copy.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Unlike the insert methods, this takes the superclass without checking for
        // RealmObjectProxy, so the argument is expected to be a managed proxy instance. For a
        // plain model object the superclass is its parent type. Unless that parent is itself one
        // of the listed classes, no branch matches and the method throws.
        Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();
        if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
            // The literal 0 is the starting depth handed to the proxy alongside maxDepth. For
            // example, with maxDepth 2 the copy begins at depth 0 for the object passed in.
            return clazz.cast(DBTagRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBTag) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
            return clazz.cast(DBStackRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBStack) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
            return clazz.cast(DBBannerRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBBanner) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
            return clazz.cast(DBUserRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBUser) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
            return clazz.cast(DBWebViewRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBWebView) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
            return clazz.cast(DBAccountRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBAccount) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
            return clazz.cast(DBCommentRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBComment) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
            return clazz.cast(DBPostRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBPost) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
            return clazz.cast(DBFeedRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBFeed) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
            return clazz.cast(DBStringRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBString) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
            return clazz.cast(DBUserInfoRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBUserInfo) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
            return clazz.cast(DBCampaignTagRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBCampaignTag) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
            return clazz.cast(DBNotificationRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBNotification) realmObject, 0, maxDepth, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Reports to the base mediator that the transformer was applied. It returns a constant, so the
     * answer does not depend on any class or object passed to this mediator.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }
}
