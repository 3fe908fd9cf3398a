/*
 * Maps the FavArticle model onto a Realm table named class_FavArticle with nine columns keyed by
 * the integer articleId. Static methods build or check the schema and table, and
 * FavArticleColumnInfo holds the resolved column positions that the instance accessors use to read
 * and write the bound Row. Each proxy takes its realm, row and column info from the per-thread
 * BaseRealm.objectContext, which callers here fill just before construction and clear in a finally
 * block. The other static methods turn JSONObjects, JSON streams, unmanaged objects or iterators
 * into rows, copy rows back out as plain objects, and merge new values into existing rows.
 */
package io.realm;

import android.annotation.TargetApi;
import android.util.JsonReader;
import android.util.JsonToken;

import asia.digitalcreative.vice.db.FavArticle;

import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;
import io.realm.log.RealmLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Managed view of one FavArticle row. Each realmGet$/realmSet$ override here goes through
 * proxyState to the Row rather than to Java fields, so values live in the Realm file and the
 * Realm's validity is checked on every access after construction.
 */
public class FavArticleRealmProxy extends FavArticle
        implements RealmObjectProxy, FavArticleRealmProxyInterface {

    /**
     * Holds the column position of each of the nine fields for one table. They are resolved once,
     * so accessors can index the Row directly instead of looking columns up by name on every read
     * or write.
     */
    static final class FavArticleColumnInfo extends ColumnInfo
            implements Cloneable {

        /**
         * Each index is the position of the named column in the table given to the constructor.
         * copyColumnInfoFrom overwrites all nine together, so they always describe a single table.
         */
        public long articleIdIndex;
        public long articleTitleIndex;
        public long articleImagePathIndex;
        public long articleTagIndex;
        public long articlePublishTimeIndex;
        public long articleSummaryIndex;
        public long articleTypeIndex;
        public long articleChannelIndex;
        public long videoDurationIndex;

        /**
         * Resolves each field name through getValidColumnIndex under the class name FavArticle,
         * and records it in a name-to-index map sized for the nine entries. The map then lets the
         * base class answer lookups by field name with the same positions the fields hold.
         */
        FavArticleColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(9);
            this.articleIdIndex = getValidColumnIndex(path, table, "FavArticle", "articleId");
            indicesMap.put("articleId", this.articleIdIndex);

            this.articleTitleIndex = getValidColumnIndex(path, table, "FavArticle", "articleTitle");
            indicesMap.put("articleTitle", this.articleTitleIndex);

            this.articleImagePathIndex = getValidColumnIndex(path, table, "FavArticle", "articleImagePath");
            indicesMap.put("articleImagePath", this.articleImagePathIndex);

            this.articleTagIndex = getValidColumnIndex(path, table, "FavArticle", "articleTag");
            indicesMap.put("articleTag", this.articleTagIndex);

            this.articlePublishTimeIndex = getValidColumnIndex(path, table, "FavArticle", "articlePublishTime");
            indicesMap.put("articlePublishTime", this.articlePublishTimeIndex);

            this.articleSummaryIndex = getValidColumnIndex(path, table, "FavArticle", "articleSummary");
            indicesMap.put("articleSummary", this.articleSummaryIndex);

            this.articleTypeIndex = getValidColumnIndex(path, table, "FavArticle", "articleType");
            indicesMap.put("articleType", this.articleTypeIndex);

            this.articleChannelIndex = getValidColumnIndex(path, table, "FavArticle", "articleChannel");
            indicesMap.put("articleChannel", this.articleChannelIndex);

            this.videoDurationIndex = getValidColumnIndex(path, table, "FavArticle", "videoDuration");
            indicesMap.put("videoDuration", this.videoDurationIndex);

            // Registered only after all nine entries are in place, so the base class never
            // receives a partly filled map.
            setIndicesMap(indicesMap);
        }

        @Override
        public final void copyColumnInfoFrom(ColumnInfo other) {
            // The cast assumes other was built for this same model; any other ColumnInfo subtype
            // throws ClassCastException. The indices map is taken from the source rather than
            // rebuilt, so afterwards both objects report the same name-to-index pairs.
            final FavArticleColumnInfo src = (FavArticleColumnInfo) other;
            this.articleIdIndex = src.articleIdIndex;
            this.articleTitleIndex = src.articleTitleIndex;
            this.articleImagePathIndex = src.articleImagePathIndex;
            this.articleTagIndex = src.articleTagIndex;
            this.articlePublishTimeIndex = src.articlePublishTimeIndex;
            this.articleSummaryIndex = src.articleSummaryIndex;
            this.articleTypeIndex = src.articleTypeIndex;
            this.articleChannelIndex = src.articleChannelIndex;
            this.videoDurationIndex = src.videoDurationIndex;

            setIndicesMap(src.getIndicesMap());
        }

        @Override
        public final FavArticleColumnInfo clone() {
            // Narrows the base class clone to this type, so callers get the nine index fields back
            // without casting.
            return (FavArticleColumnInfo) super.clone();
        }

    }
    /**
     * Both fields are filled by injectObjectContext, possibly from inside FavArticle's constructor
     * before this class's constructor body runs. Neither has an initializer, so values set during
     * the superclass constructor are not reset when this class's own initialization follows.
     */
    private FavArticleColumnInfo columnInfo;
    private ProxyState proxyState;
    /**
     * Field names in the same order as the Property list in createRealmObjectSchema and the
     * columns added by initTable.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("articleId");
        fieldNames.add("articleTitle");
        fieldNames.add("articleImagePath");
        fieldNames.add("articleTag");
        fieldNames.add("articlePublishTime");
        fieldNames.add("articleSummary");
        fieldNames.add("articleType");
        fieldNames.add("articleChannel");
        fieldNames.add("videoDuration");
        // Wrapped unmodifiable because getFieldNames hands out this shared list itself; callers
        // cannot alter it for other users.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * FavArticle's constructor runs first and may already have called an accessor, which injects
     * the context early; the null check keeps that from happening twice. Marking construction
     * finished is what switches the setters from default-value mode to normal row writes, and
     * makes realmSet$articleId throw from then on.
     */
    FavArticleRealmProxy() {
        if (proxyState == null) {
            injectObjectContext();
        }
        // Until this call, setters treat every assignment as a constructor default and obey the
        // accept-default flag; afterwards they write straight to the row.
        proxyState.setConstructionFinished();
    }

    /**
     * Copies the realm, row, column info, default-value flag and excluded fields out of the
     * thread's object context. It must run while that context is filled, because it keeps
     * references to whatever the context holds at that moment; the callers here set it just before
     * construction and clear it right after.
     */
    private void injectObjectContext() {
        // BaseRealm.objectContext is per thread, so what is read here is what the constructing
        // code set on this same thread.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (FavArticleColumnInfo) context.getColumnInfo();
        // A fresh ProxyState per instance, tied to this object; it reports isUnderConstruction
        // until the constructor calls setConstructionFinished.
        this.proxyState = new ProxyState<FavArticle>(FavArticle.class, this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        // This flag is what the setters consult while construction lasts: false means constructor
        // assignments must leave the row alone.
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @SuppressWarnings("cast")
    public int realmGet$articleId() {
        if (proxyState == null) {
            // Called from model's constructor
            injectObjectContext();
        }
        // checkIfValid fails when this Realm instance is closed or used from another thread, so
        // that is reported before any cell is read.
        proxyState.getRealm$realm().checkIfValid();
        // The primary key column stores a long; it is narrowed to int to match the model's field
        // type.
        return (int) proxyState.getRow$realm().getLong(columnInfo.articleIdIndex);
    }

    /**
     * No write ever happens here. During construction the call is ignored, since the row was
     * already created with its key; afterwards any call throws.
     */
    public void realmSet$articleId(int value) {
        if (proxyState == null) {
            // Called from model's constructor
            injectObjectContext();
        }

        if (proxyState.isUnderConstruction()) {
            // The primary key may only be set while the object is under construction
            return;
        }

        // Validity is checked first, so a closed or foreign-thread Realm reports that problem
        // instead of the primary-key error.
        proxyState.getRealm$realm().checkIfValid();
        throw new RealmException("Primary key field 'articleId' cannot be changed after object was created.");
    }

    /**
     * Reads the string cell of the bound row at the resolved position; no caching, so each call
     * reads the row again.
     */
    public String realmGet$articleTitle() {
        if (proxyState == null) {
            // Called from model's constructor
            injectObjectContext();
        }
        // Checked before the read, like every accessor here, so a stale proxy fails instead of
        // returning data from a closed Realm.
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.articleTitleIndex);
    }

    /**
     * Two write paths. While the object is still being constructed, an assignment is written only
     * if the context accepted defaults, through the Table with an explicit row index and a
     * trailing true flag. After construction the Row itself is written, following a validity
     * check.
     */
    public void realmSet$articleTitle(String value) {
        if (proxyState == null) {
            // Called from model's constructor
            injectObjectContext();
        }
        if (proxyState.isUnderConstruction()) {
            // Defaults are refused for proxies wrapping an existing row, as built in copyOrUpdate
            // and the JSON update path, which pass false; a field initializer in FavArticle's
            // constructor therefore cannot overwrite stored data.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // The Row is reached through its Table with the row index, rather than through the Row
            // setters used after construction.
            final Row row = proxyState.getRow$realm();
            // Null and non-null go through different Table calls; a null title is stored as a null
            // cell, which the column allows because it is nullable.
            if (value == null) {
                row.getTable().setNull(columnInfo.articleTitleIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.articleTitleIndex, row.getIndex(), value, true);
            }
            // Returns without the validity check below; the write above is the whole job during
            // construction.
            return;
        }

        // After construction, a null value clears the cell with setNull; initTable creates this
        // column nullable and validateTable refuses a file where it is not.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.articleTitleIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.articleTitleIndex, value);
        }
    }

    /**
     * Reads the image path cell at articleImagePathIndex, resolved once in FavArticleColumnInfo.
     */
    public String realmGet$articleImagePath() {
        if (proxyState == null) {
            // Called from model's constructor
            injectObjectContext();
        }
        // A closed or wrong-thread Realm fails here before the row is touched.
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.articleImagePathIndex);
    }

    /**
     * Follows the same two-phase rule as the other optional string fields, writing to
     * articleImagePathIndex.
     */
    public void realmSet$articleImagePath(String value) {
        if (proxyState == null) {
            // Called from model's constructor
            injectObjectContext();
        }
        if (proxyState.isUnderConstruction()) {
            // Dropping the value leaves whatever the row already holds; for an existing row
            // wrapped by an update path that is its stored image path.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // The row bound by injectObjectContext, which still belongs to the Realm and index the
            // caller placed in the context.
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.articleImagePathIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.articleImagePathIndex, row.getIndex(), value, true);
            }
            // Construction-time writes stop here and never reach the Row setters below.
            return;
        }

        // Normal writes after construction need a usable Realm; the check precedes either branch.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.articleImagePathIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.articleImagePathIndex, value);
        }
    }

    /**
     * Reads the tag cell; the column is nullable, so the value may be absent.
     */
    public String realmGet$articleTag() {
        if (proxyState == null) {
            // Called from model's constructor
            injectObjectContext();
        }
        // Validity is checked on every read, not only on the first one.
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.articleTagIndex);
    }

    /**
     * Two-phase setter for the tag: during construction it is governed by the accept-default flag,
     * after construction it writes straight to the row.
     */
    public void realmSet$articleTag(String value) {
        if (proxyState == null) {
            // Called from model's constructor
            injectObjectContext();
        }
        // FavArticle's constructor runs while this is true, so any tag it assigns is treated as a
        // default.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // The table-level calls below need the row's index as well as the column, unlike the
            // Row setters after construction.
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.articleTagIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.articleTagIndex, row.getIndex(), value, true);
            }
            return;
        }

        // After construction each call validates first, then clears or sets the cell.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.articleTagIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.articleTagIndex, value);
        }
    }

    /**
     * Unlike the string getters, this one checks isNull first, because a long cell cannot hold a
     * Java null itself; a null cell returns null instead of a number.
     */
    public Long realmGet$articlePublishTime() {
        if (proxyState == null) {
            // Called from model's constructor
            injectObjectContext();
        }
        proxyState.getRealm$realm().checkIfValid();
        // A null cell short-circuits here, before getLong is called.
        if (proxyState.getRow$realm().isNull(columnInfo.articlePublishTimeIndex)) {
            return null;
        }
        // The primitive long from getLong is boxed into the Long return type.
        return (java.lang.Long) proxyState.getRow$realm().getLong(columnInfo.articlePublishTimeIndex);
    }

    /**
     * Takes a boxed Long so that null can be stored; a non-null value is unboxed for the long
     * write.
     */
    public void realmSet$articlePublishTime(Long value) {
        if (proxyState == null) {
            // Called from model's constructor
            injectObjectContext();
        }
        // Construction-time assignments of the publish time follow the accept-default rule, like
        // the string fields.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.articlePublishTimeIndex, row.getIndex(), true);
            } else {
                // value is non-null on this branch, so unboxing it for setLong cannot throw.
                row.getTable().setLong(columnInfo.articlePublishTimeIndex, row.getIndex(), value, true);
            }
            return;
        }

        // From here on writes go to the Row directly, after the validity check.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.articlePublishTimeIndex);
        } else {
            proxyState.getRow$realm().setLong(columnInfo.articlePublishTimeIndex, value);
        }
    }

    /**
     * Reads the summary cell at articleSummaryIndex; a null cell is possible because the column is
     * nullable.
     */
    public String realmGet$articleSummary() {
        if (proxyState == null) {
            // Called from model's constructor
            injectObjectContext();
        }
        // Each read re-checks the Realm before the row is read.
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.articleSummaryIndex);
    }

    /**
     * Two-phase setter for the summary, identical in rule to the other optional string fields.
     */
    public void realmSet$articleSummary(String value) {
        if (proxyState == null) {
            // Called from model's constructor
            injectObjectContext();
        }
        // A summary assigned in the model's constructor lands here and is kept only if defaults
        // are accepted.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // Null goes to setNull and anything else to setString, both with the trailing true
            // flag used for construction-time writes.
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.articleSummaryIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.articleSummaryIndex, row.getIndex(), value, true);
            }
            return;
        }

        // After construction, a closed or foreign-thread Realm throws here before any write.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.articleSummaryIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.articleSummaryIndex, value);
        }
    }

    /**
     * Reads the type cell; the stored value is returned as text without interpretation.
     */
    public String realmGet$articleType() {
        if (proxyState == null) {
            // Called from model's constructor
            injectObjectContext();
        }
        // Validity check before reading, as in every getter here.
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.articleTypeIndex);
    }

    /**
     * Two-phase setter for the type field, following the accept-default rule during construction.
     */
    public void realmSet$articleType(String value) {
        if (proxyState == null) {
            // Called from model's constructor
            injectObjectContext();
        }
        // While the proxy is being built, the write depends on the context's default-value flag
        // rather than happening unconditionally.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.articleTypeIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.articleTypeIndex, row.getIndex(), value, true);
            }
            return;
        }

        // After construction, the write goes straight to the bound Row, following the check.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.articleTypeIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.articleTypeIndex, value);
        }
    }

    /**
     * Reads the channel cell at articleChannelIndex.
     */
    public String realmGet$articleChannel() {
        if (proxyState == null) {
            // Called from model's constructor
            injectObjectContext();
        }
        // The Realm is checked before the row is read.
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.articleChannelIndex);
    }

    /**
     * Two-phase setter for the channel field.
     */
    public void realmSet$articleChannel(String value) {
        if (proxyState == null) {
            // Called from model's constructor
            injectObjectContext();
        }
        // A construction-time assignment is dropped unless the context accepted defaults.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // The row index comes from the bound Row, so the write targets the same row the proxy
            // reads.
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.articleChannelIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.articleChannelIndex, row.getIndex(), value, true);
            }
            return;
        }

        // Normal path: validate, then clear or set the cell.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.articleChannelIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.articleChannelIndex, value);
        }
    }

    /**
     * videoDuration is kept as a string column, not a number, so whatever text was stored comes
     * back unchanged.
     */
    public String realmGet$videoDuration() {
        if (proxyState == null) {
            // Called from model's constructor
            injectObjectContext();
        }
        // The Realm is checked before the row is read.
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.videoDurationIndex);
    }

    /**
     * Two-phase setter for the video duration, stored as text.
     */
    public void realmSet$videoDuration(String value) {
        if (proxyState == null) {
            // Called from model's constructor
            injectObjectContext();
        }
        // During construction the value is written only when the context accepts defaults.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.videoDurationIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.videoDurationIndex, row.getIndex(), value, true);
            }
            return;
        }

        // After construction, the Row is written directly following the validity check.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.videoDurationIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.videoDurationIndex, value);
        }
    }

    /**
     * Returns the existing FavArticle schema if there is one, otherwise creates it with nine
     * properties in FIELD_NAMES order. The three booleans of each Property are the primary-key,
     * indexed and required flags; only articleId sets them, making it the indexed non-null key,
     * while every other field is optional.
     */
    public static RealmObjectSchema createRealmObjectSchema(RealmSchema realmSchema) {
        RealmObjectSchema realmObjectSchema;
        if (!realmSchema.contains("FavArticle")) {
            realmObjectSchema = realmSchema.create("FavArticle");
            realmObjectSchema.add(new Property("articleId", RealmFieldType.INTEGER, true, true, true));
            realmObjectSchema.add(new Property("articleTitle", RealmFieldType.STRING, false, false, false));
            realmObjectSchema.add(new Property("articleImagePath", RealmFieldType.STRING, false, false, false));
            realmObjectSchema.add(new Property("articleTag", RealmFieldType.STRING, false, false, false));
            // articlePublishTime is an INTEGER property but not required, matching the boxed Long
            // in the accessors.
            realmObjectSchema.add(new Property("articlePublishTime", RealmFieldType.INTEGER, false, false, false));
            realmObjectSchema.add(new Property("articleSummary", RealmFieldType.STRING, false, false, false));
            realmObjectSchema.add(new Property("articleType", RealmFieldType.STRING, false, false, false));
            realmObjectSchema.add(new Property("articleChannel", RealmFieldType.STRING, false, false, false));
            realmObjectSchema.add(new Property("videoDuration", RealmFieldType.STRING, false, false, false));
            return realmObjectSchema;
        }
        // An existing schema is returned without comparing its properties to the list above; an
        // existing table is compared to this model in validateTable.
        return realmSchema.get("FavArticle");
    }

    /**
     * Creates class_FavArticle when it is absent and returns it. Columns are added in FIELD_NAMES
     * order, so in a new table their positions follow that order; the key column is non-nullable
     * and the rest nullable.
     */
    public static Table initTable(SharedRealm sharedRealm) {
        if (!sharedRealm.hasTable("class_FavArticle")) {
            Table table = sharedRealm.getTable("class_FavArticle");
            table.addColumn(RealmFieldType.INTEGER, "articleId", Table.NOT_NULLABLE);
            table.addColumn(RealmFieldType.STRING, "articleTitle", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "articleImagePath", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "articleTag", Table.NULLABLE);
            // Nullable INTEGER column so the boxed Long can store null.
            table.addColumn(RealmFieldType.INTEGER, "articlePublishTime", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "articleSummary", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "articleType", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "articleChannel", Table.NULLABLE);
            table.addColumn(RealmFieldType.STRING, "videoDuration", Table.NULLABLE);
            // The search index goes onto articleId before it becomes the primary key;
            // validateTable later requires both.
            table.addSearchIndex(table.getColumnIndex("articleId"));
            table.setPrimaryKey("articleId");
            return table;
        }
        // An existing table is returned as it is, without adding or checking columns.
        return sharedRealm.getTable("class_FavArticle");
    }

    /**
     * Checks an existing class_FavArticle against this model and returns the resolved column
     * positions for the accessors. It stops at the first mismatch, so each call reports a single
     * problem.
     */
    public static FavArticleColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
        if (!sharedRealm.hasTable("class_FavArticle")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "The 'FavArticle' class is missing from the schema for this Realm.");
        }
        Table table = sharedRealm.getTable("class_FavArticle");
        final long columnCount = table.getColumnCount();
        // Example: 9 columns pass straight on; 8 throws; 10 throws unless allowExtraColumns is
        // true, in which case the count is only logged and the extra column is ignored.
        if (columnCount != 9) {
            if (columnCount < 9) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is less than expected - expected 9 but was " + columnCount);
            }
            if (allowExtraColumns) {
                RealmLog.debug("Field count is more than expected - expected 9 but was %1$d", columnCount);
            } else {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is more than expected - expected 9 but was " + columnCount);
            }
        }
        // Name-to-type map of every column in the file, extras included, used by the per-field
        // checks below.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0; i < columnCount; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Positions are resolved here, before the per-field checks, because the nullability checks
        // need them; the checks below still confirm each name exists and has the right type.
        final FavArticleColumnInfo columnInfo = new FavArticleColumnInfo(sharedRealm.getPath(), table);

        // From here, articleId is checked for presence, INTEGER type, absence of nulls,
        // primary-key status and search index, in that order.
        if (!columnTypes.containsKey("articleId")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'articleId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        // INTEGER is accepted for the int field; the width of stored values is not checked.
        if (columnTypes.get("articleId") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'int' for field 'articleId' in existing Realm file.");
        }
        // A nullable key column is tolerated as long as no row holds null; only an actual null
        // throws, and it throws IllegalStateException, not a migration exception.
        if (table.isColumnNullable(columnInfo.articleIdIndex) && table.findFirstNull(columnInfo.articleIdIndex) != Table.NO_MATCH) {
            throw new IllegalStateException("Cannot migrate an object with null value in field 'articleId'. Either maintain the same type for primary key field 'articleId', or remove the object with null value before migration.");
        }
        // getPrimaryKey is compared with the position of articleId, so a table keyed on another
        // column, or with no key, fails here.
        if (table.getPrimaryKey() != table.getColumnIndex("articleId")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Primary key not defined for field 'articleId' in existing Realm file. Add @PrimaryKey.");
        }
        // A missing search index on the key column is a mismatch too, matching the index initTable
        // adds.
        if (!table.hasSearchIndex(table.getColumnIndex("articleId"))) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Index not defined for field 'articleId' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }

        // Each optional field now gets the same three checks in schema order: present, of the
        // right type, and nullable. A non-nullable column is refused because the setters may store
        // null in any of these fields.
        if (!columnTypes.containsKey("articleTitle")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'articleTitle' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("articleTitle") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'articleTitle' in existing Realm file.");
        }
        // The position used here comes from the columnInfo built above, not from the name map.
        if (!table.isColumnNullable(columnInfo.articleTitleIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'articleTitle' is required. Either set @Required to field 'articleTitle' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("articleImagePath")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'articleImagePath' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("articleImagePath") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'articleImagePath' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.articleImagePathIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'articleImagePath' is required. Either set @Required to field 'articleImagePath' or migrate using RealmObjectSchema.setNullable().");
        }
        // The tag column is checked like the title: it must exist, hold STRING and allow null.
        if (!columnTypes.containsKey("articleTag")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'articleTag' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("articleTag") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'articleTag' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.articleTagIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'articleTag' is required. Either set @Required to field 'articleTag' or migrate using RealmObjectSchema.setNullable().");
        }
        // articlePublishTime must be INTEGER and nullable so it can hold the null that
        // realmSet$articlePublishTime accepts.
        if (!columnTypes.containsKey("articlePublishTime")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'articlePublishTime' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("articlePublishTime") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'Long' for field 'articlePublishTime' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.articlePublishTimeIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'articlePublishTime' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'articlePublishTime' or migrate using RealmObjectSchema.setNullable().");
        }
        // Summary column: same presence, STRING type and nullability rules.
        if (!columnTypes.containsKey("articleSummary")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'articleSummary' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("articleSummary") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'articleSummary' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.articleSummaryIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'articleSummary' is required. Either set @Required to field 'articleSummary' or migrate using RealmObjectSchema.setNullable().");
        }
        // Type column: same presence, STRING type and nullability rules.
        if (!columnTypes.containsKey("articleType")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'articleType' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("articleType") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'articleType' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.articleTypeIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'articleType' is required. Either set @Required to field 'articleType' or migrate using RealmObjectSchema.setNullable().");
        }
        // Channel column: same presence, STRING type and nullability rules.
        if (!columnTypes.containsKey("articleChannel")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'articleChannel' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("articleChannel") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'articleChannel' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.articleChannelIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'articleChannel' is required. Either set @Required to field 'articleChannel' or migrate using RealmObjectSchema.setNullable().");
        }
        // videoDuration must be STRING, not a numeric type, matching its String accessors.
        if (!columnTypes.containsKey("videoDuration")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'videoDuration' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("videoDuration") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'videoDuration' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.videoDurationIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'videoDuration' is required. Either set @Required to field 'videoDuration' or migrate using RealmObjectSchema.setNullable().");
        }
        // All checks passed; the returned positions come from this file's actual layout, not from
        // FIELD_NAMES order.
        return columnInfo;
    }

    public static String getTableName() {
        // The name hasTable, getTable and the validation messages refer to: the class_ prefix
        // followed by the model name.
        return "class_FavArticle";
    }

    public static List<String> getFieldNames() {
        // Returns the shared unmodifiable list itself, not a copy.
        return FIELD_NAMES;
    }

    /**
     * With update true, an existing row with the JSON's articleId is wrapped and only the keys
     * present in the JSON are written; otherwise a new row is created. Example: update true and
     * {"articleId":7,"articleTag":null} with row 7 stored clears its articleTag and leaves every
     * other field as it was.
     */
    @SuppressWarnings("cast")
    public static FavArticle createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Passed to createObjectInternal below; an empty list excludes no field.
        final List<String> excludeFields = Collections.<String> emptyList();
        FavArticle obj = null;
        if (update) {
            Table table = realm.getTable(FavArticle.class);
            long pkColumnIndex = table.getPrimaryKey();
            long rowIndex = Table.NO_MATCH;
            // isNull is true both for a JSON null and for a missing key, so either one leaves
            // rowIndex at NO_MATCH and falls through to creation, where a missing key then throws.
            if (!json.isNull("articleId")) {
                // The key is read with getLong for the lookup, while creation below reads it with
                // getInt.
                rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("articleId"));
            }
            if (rowIndex != Table.NO_MATCH) {
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                try {
                    // The context is filled with acceptDefaultValue false, so FavArticle's
                    // constructor cannot overwrite the existing row. It is cleared in finally even
                    // if construction throws, so the next object built on this thread does not
                    // pick up this row.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.schema.getColumnInfo(FavArticle.class), false, Collections.<String> emptyList());
                    obj = new io.realm.FavArticleRealmProxy();
                } finally {
                    objectContext.clear();
                }
            }
        }
        if (obj == null) {
            // has tells a present-but-null key from an absent one: null passes a null key to
            // createObjectInternal, absence throws.
            if (json.has("articleId")) {
                if (json.isNull("articleId")) {
                    // acceptDefaultValue is true for a new row, so defaults assigned in
                    // FavArticle's constructor are written first and the JSON values below then
                    // replace them.
                    obj = (io.realm.FavArticleRealmProxy) realm.createObjectInternal(FavArticle.class, null, true, excludeFields);
                } else {
                    obj = (io.realm.FavArticleRealmProxy) realm.createObjectInternal(FavArticle.class, json.getInt("articleId"), true, excludeFields);
                }
            } else {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'articleId'.");
            }
        }
        // Each optional field follows one pattern: an absent key is skipped so the current value
        // stays, a JSON null stores null, anything else is read with getString. obj has finished
        // construction here, so each setter writes straight to the row.
        if (json.has("articleTitle")) {
            if (json.isNull("articleTitle")) {
                ((FavArticleRealmProxyInterface) obj).realmSet$articleTitle(null);
            } else {
                ((FavArticleRealmProxyInterface) obj).realmSet$articleTitle((String) json.getString("articleTitle"));
            }
        }
        // Image path: absent leaves it unchanged, null clears it.
        if (json.has("articleImagePath")) {
            if (json.isNull("articleImagePath")) {
                ((FavArticleRealmProxyInterface) obj).realmSet$articleImagePath(null);
            } else {
                ((FavArticleRealmProxyInterface) obj).realmSet$articleImagePath((String) json.getString("articleImagePath"));
            }
        }
        // Tag: absent leaves it unchanged, null clears it.
        if (json.has("articleTag")) {
            if (json.isNull("articleTag")) {
                ((FavArticleRealmProxyInterface) obj).realmSet$articleTag(null);
            } else {
                ((FavArticleRealmProxyInterface) obj).realmSet$articleTag((String) json.getString("articleTag"));
            }
        }
        // getLong accepts a JSON number and also a numeric string, as org.json converts it; any
        // other value throws JSONException partway through, after earlier fields were already
        // written.
        if (json.has("articlePublishTime")) {
            if (json.isNull("articlePublishTime")) {
                ((FavArticleRealmProxyInterface) obj).realmSet$articlePublishTime(null);
            } else {
                ((FavArticleRealmProxyInterface) obj).realmSet$articlePublishTime((long) json.getLong("articlePublishTime"));
            }
        }
        // Summary: absent leaves it unchanged, null clears it.
        if (json.has("articleSummary")) {
            if (json.isNull("articleSummary")) {
                ((FavArticleRealmProxyInterface) obj).realmSet$articleSummary(null);
            } else {
                ((FavArticleRealmProxyInterface) obj).realmSet$articleSummary((String) json.getString("articleSummary"));
            }
        }
        // Type: absent leaves it unchanged, null clears it.
        if (json.has("articleType")) {
            if (json.isNull("articleType")) {
                ((FavArticleRealmProxyInterface) obj).realmSet$articleType(null);
            } else {
                ((FavArticleRealmProxyInterface) obj).realmSet$articleType((String) json.getString("articleType"));
            }
        }
        // Channel: absent leaves it unchanged, null clears it.
        if (json.has("articleChannel")) {
            if (json.isNull("articleChannel")) {
                ((FavArticleRealmProxyInterface) obj).realmSet$articleChannel(null);
            } else {
                ((FavArticleRealmProxyInterface) obj).realmSet$articleChannel((String) json.getString("articleChannel"));
            }
        }
        // videoDuration is read with getString, so a JSON number here is stored as its text.
        if (json.has("videoDuration")) {
            if (json.isNull("videoDuration")) {
                ((FavArticleRealmProxyInterface) obj).realmSet$videoDuration(null);
            } else {
                ((FavArticleRealmProxyInterface) obj).realmSet$videoDuration((String) json.getString("videoDuration"));
            }
        }
        // The returned object is the managed proxy, not a detached copy.
        return obj;
    }

    /**
     * Streams one JSON object into an unmanaged FavArticle, then hands it to copyToRealm in one
     * step. There is no update mode here, and the key is validated while reading rather than
     * looked up in the table.
     */
    @SuppressWarnings("cast")
    @TargetApi(11)
    public static FavArticle createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        boolean jsonHasPrimaryKey = false;
        // A plain FavArticle, not a proxy: the values gathered here reach the Realm only through
        // copyToRealm at the end.
        final FavArticle obj = new FavArticle();
        // The reader must be positioned at the start of an object; beginObject throws otherwise.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("articleId")) {
                // The key may not be null; the null token is consumed before the exception is
                // raised.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'articleId' to null.");
                } else {
                    ((FavArticleRealmProxyInterface) obj).realmSet$articleId((int) reader.nextInt());
                    // Only a non-null key sets this flag, which is checked after the whole object
                    // has been read; nextInt fails on values it cannot read as an int.
                    jsonHasPrimaryKey = true;
                }
            } else if (name.equals("articleTitle")) {
                // For optional fields a JSON null must be consumed with skipValue before storing
                // null; otherwise the reader would still sit on that token when nextName is
                // called.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((FavArticleRealmProxyInterface) obj).realmSet$articleTitle(null);
                } else {
                    ((FavArticleRealmProxyInterface) obj).realmSet$articleTitle((String) reader.nextString());
                }
            } else if (name.equals("articleImagePath")) {
                // Image path: a null token is consumed and stored as null, anything else is read
                // with nextString.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((FavArticleRealmProxyInterface) obj).realmSet$articleImagePath(null);
                } else {
                    ((FavArticleRealmProxyInterface) obj).realmSet$articleImagePath((String) reader.nextString());
                }
            } else if (name.equals("articleTag")) {
                // Tag: a null token is consumed and stored as null, anything else is read with
                // nextString.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((FavArticleRealmProxyInterface) obj).realmSet$articleTag(null);
                } else {
                    ((FavArticleRealmProxyInterface) obj).realmSet$articleTag((String) reader.nextString());
                }
            } else if (name.equals("articlePublishTime")) {
                // nextLong reads a number token and also a string holding a number; anything it
                // cannot read as a long throws.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((FavArticleRealmProxyInterface) obj).realmSet$articlePublishTime(null);
                } else {
                    ((FavArticleRealmProxyInterface) obj).realmSet$articlePublishTime((long) reader.nextLong());
                }
            } else if (name.equals("articleSummary")) {
                // Summary: a null token is consumed and stored as null, anything else is read with
                // nextString.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((FavArticleRealmProxyInterface) obj).realmSet$articleSummary(null);
                } else {
                    ((FavArticleRealmProxyInterface) obj).realmSet$articleSummary((String) reader.nextString());
                }
            } else if (name.equals("articleType")) {
                // Type: a null token is consumed and stored as null, anything else is read with
                // nextString.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((FavArticleRealmProxyInterface) obj).realmSet$articleType(null);
                } else {
                    ((FavArticleRealmProxyInterface) obj).realmSet$articleType((String) reader.nextString());
                }
            } else if (name.equals("articleChannel")) {
                // Channel: a null token is consumed and stored as null, anything else is read with
                // nextString.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((FavArticleRealmProxyInterface) obj).realmSet$articleChannel(null);
                } else {
                    ((FavArticleRealmProxyInterface) obj).realmSet$articleChannel((String) reader.nextString());
                }
            } else if (name.equals("videoDuration")) {
                // videoDuration: nextString also returns a number token as its text, so a numeric
                // duration is kept as a string.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((FavArticleRealmProxyInterface) obj).realmSet$videoDuration(null);
                } else {
                    ((FavArticleRealmProxyInterface) obj).realmSet$videoDuration((String) reader.nextString());
                }
            } else {
                // Unknown names are skipped together with their whole value, nested objects
                // included, so extra JSON keys do not break parsing.
                reader.skipValue();
            }
        }
        // Closes the object; whatever follows in the stream is left for the caller.
        reader.endObject();
        // Checked only after endObject, so a missing key is reported once the full object has been
        // consumed.
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'articleId'.");
        }
        // copyToRealm turns the unmanaged object into a managed row and returns the managed
        // instance, not obj.
        return realm.copyToRealm(obj);
    }

    /**
     * Decides how an object enters this Realm: it is rejected if a Realm on another thread manages
     * it, returned unchanged if a Realm with the same path manages it, taken from cache if it was
     * already copied in this operation, and otherwise updated in place or copied.
     */
    public static FavArticle copyOrUpdate(Realm realm, FavArticle object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        // An unmanaged object has no Realm in its proxy state, so it passes this check and the
        // next one.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        // Comparing paths rather than instances treats an object from another instance of the same
        // file as already present, so no copy is made.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The cache maps source objects to their managed counterparts within one operation, so the
        // same source passed twice yields one row.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (FavArticle) cachedRealmObject;
        } else {
            FavArticle realmObject = null;
            boolean canUpdate = update;
            if (canUpdate) {
                Table table = realm.getTable(FavArticle.class);
                long pkColumnIndex = table.getPrimaryKey();
                // The key is read through the accessor interface, which works for unmanaged and
                // managed sources alike.
                long rowIndex = table.findFirstLong(pkColumnIndex, ((FavArticleRealmProxyInterface) object).realmGet$articleId());
                if (rowIndex != Table.NO_MATCH) {
                    try {
                        // acceptDefaultValue false keeps construction from overwriting the found
                        // row; the proxy is cached before update writes the new field values.
                        objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.schema.getColumnInfo(FavArticle.class), false, Collections.<String> emptyList());
                        realmObject = new io.realm.FavArticleRealmProxy();
                        cache.put(object, (RealmObjectProxy) realmObject);
                    } finally {
                        objectContext.clear();
                    }
                } else {
                    // No row with this key: the call falls back to copy, which still receives the
                    // original update flag.
                    canUpdate = false;
                }
            }
            if (canUpdate) {
                return update(realm, realmObject, object, cache);
            } else {
                return copy(realm, object, update, cache);
            }
        }
    }

    /**
     * Creates a row with the source's articleId, then writes every other field from the source,
     * nulls included. The cache entry is added before the fields are written.
     */
    public static FavArticle copy(Realm realm, FavArticle newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (FavArticle) cachedRealmObject;
        } else {
            // acceptDefaultValue false means defaults from FavArticle's constructor are not
            // written; every non-key field is set from the source just below anyway. copyOrUpdate
            // routes here with update true only after finding no row with this key.
            FavArticle realmObject = realm.createObjectInternal(FavArticle.class, ((FavArticleRealmProxyInterface) newObject).realmGet$articleId(), false, Collections.<String>emptyList());
            // Cached before the field writes, so a repeat of the same source within this operation
            // returns this row instead of creating a second one.
            cache.put(newObject, (RealmObjectProxy) realmObject);
            ((FavArticleRealmProxyInterface) realmObject).realmSet$articleTitle(((FavArticleRealmProxyInterface) newObject).realmGet$articleTitle());
            ((FavArticleRealmProxyInterface) realmObject).realmSet$articleImagePath(((FavArticleRealmProxyInterface) newObject).realmGet$articleImagePath());
            ((FavArticleRealmProxyInterface) realmObject).realmSet$articleTag(((FavArticleRealmProxyInterface) newObject).realmGet$articleTag());
            ((FavArticleRealmProxyInterface) realmObject).realmSet$articlePublishTime(((FavArticleRealmProxyInterface) newObject).realmGet$articlePublishTime());
            ((FavArticleRealmProxyInterface) realmObject).realmSet$articleSummary(((FavArticleRealmProxyInterface) newObject).realmGet$articleSummary());
            ((FavArticleRealmProxyInterface) realmObject).realmSet$articleType(((FavArticleRealmProxyInterface) newObject).realmGet$articleType());
            ((FavArticleRealmProxyInterface) realmObject).realmSet$articleChannel(((FavArticleRealmProxyInterface) newObject).realmGet$articleChannel());
            ((FavArticleRealmProxyInterface) realmObject).realmSet$videoDuration(((FavArticleRealmProxyInterface) newObject).realmGet$videoDuration());
            // Returns the managed object; the source object is not modified.
            return realmObject;
        }
    }

    /**
     * Writes one object through native table calls without creating a proxy, and returns its row
     * index. A key already present throws instead of updating, and null fields are skipped,
     * leaving each such cell as the new row was created.
     */
    public static long insert(Realm realm, FavArticle object, Map<RealmModel,Long> cache) {
        // An object already managed by this file is not inserted again; its existing row index is
        // returned.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(FavArticle.class);
        long tableNativePtr = table.getNativeTablePointer();
        FavArticleColumnInfo columnInfo = (FavArticleColumnInfo) realm.schema.getColumnInfo(FavArticle.class);
        long pkColumnIndex = table.getPrimaryKey();
        long rowIndex = Table.NO_MATCH;
        Object primaryKeyValue = ((FavArticleRealmProxyInterface) object).realmGet$articleId();
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((FavArticleRealmProxyInterface)object).realmGet$articleId());
        }
        // Example: inserting articleId 7 into a table without 7 adds a row; inserting a second
        // object with key 7 reaches throwDuplicatePrimaryKeyException.
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = table.addEmptyRowWithPrimaryKey(((FavArticleRealmProxyInterface)object).realmGet$articleId(), false);
        } else {
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // Cached before the field writes, keyed by the source object, so batch callers can skip
        // repeats.
        cache.put(object, rowIndex);
        // Only non-null values are written; a null source field leaves the new row's cell
        // untouched.
        String realmGet$articleTitle = ((FavArticleRealmProxyInterface)object).realmGet$articleTitle();
        if (realmGet$articleTitle != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.articleTitleIndex, rowIndex, realmGet$articleTitle, false);
        }
        // Image path is written only when set, like the title.
        String realmGet$articleImagePath = ((FavArticleRealmProxyInterface)object).realmGet$articleImagePath();
        if (realmGet$articleImagePath != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.articleImagePathIndex, rowIndex, realmGet$articleImagePath, false);
        }
        // Tag is written only when set.
        String realmGet$articleTag = ((FavArticleRealmProxyInterface)object).realmGet$articleTag();
        if (realmGet$articleTag != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.articleTagIndex, rowIndex, realmGet$articleTag, false);
        }
        // Held as a Number so longValue() can be passed to nativeSetLong.
        Number realmGet$articlePublishTime = ((FavArticleRealmProxyInterface)object).realmGet$articlePublishTime();
        if (realmGet$articlePublishTime != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.articlePublishTimeIndex, rowIndex, realmGet$articlePublishTime.longValue(), false);
        }
        // Summary is written only when set.
        String realmGet$articleSummary = ((FavArticleRealmProxyInterface)object).realmGet$articleSummary();
        if (realmGet$articleSummary != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.articleSummaryIndex, rowIndex, realmGet$articleSummary, false);
        }
        // Type is written only when set.
        String realmGet$articleType = ((FavArticleRealmProxyInterface)object).realmGet$articleType();
        if (realmGet$articleType != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.articleTypeIndex, rowIndex, realmGet$articleType, false);
        }
        // Channel is written only when set.
        String realmGet$articleChannel = ((FavArticleRealmProxyInterface)object).realmGet$articleChannel();
        if (realmGet$articleChannel != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.articleChannelIndex, rowIndex, realmGet$articleChannel, false);
        }
        // videoDuration is written only when set.
        String realmGet$videoDuration = ((FavArticleRealmProxyInterface)object).realmGet$videoDuration();
        if (realmGet$videoDuration != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.videoDurationIndex, rowIndex, realmGet$videoDuration, false);
        }
        // The row index is returned whether the row was just added or taken from the managed
        // object above.
        return rowIndex;
    }

    /**
     * Batch form of insert: the table pointer, column info and key column are fetched once for the
     * batch, and any object already in cache is skipped, so the same reference appearing twice in
     * the iterator is inserted once rather than raising a duplicate-key error.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(FavArticle.class);
        long tableNativePtr = table.getNativeTablePointer();
        FavArticleColumnInfo columnInfo = (FavArticleColumnInfo) realm.schema.getColumnInfo(FavArticle.class);
        long pkColumnIndex = table.getPrimaryKey();
        FavArticle object = null;
        while (objects.hasNext()) {
            // The cast assumes the iterator yields only FavArticle instances; anything else throws
            // ClassCastException.
            object = (FavArticle) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    // A managed object of this file is cached with its current row index and
                    // skipped, so no second row is made for it.
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                long rowIndex = Table.NO_MATCH;
                Object primaryKeyValue = ((FavArticleRealmProxyInterface) object).realmGet$articleId();
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((FavArticleRealmProxyInterface)object).realmGet$articleId());
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = table.addEmptyRowWithPrimaryKey(((FavArticleRealmProxyInterface)object).realmGet$articleId(), false);
                } else {
                    // Two different objects with the same articleId in one batch: the first adds a
                    // row, the second throws here, and this method does not remove rows added for
                    // earlier objects.
                    Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                }
                // Cached before its fields are written, as in the single insert.
                cache.put(object, rowIndex);
                // As in the single insert, null fields are skipped and keep the new row's initial
                // cell values.
                String realmGet$articleTitle = ((FavArticleRealmProxyInterface)object).realmGet$articleTitle();
                if (realmGet$articleTitle != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.articleTitleIndex, rowIndex, realmGet$articleTitle, false);
                }
                String realmGet$articleImagePath = ((FavArticleRealmProxyInterface)object).realmGet$articleImagePath();
                if (realmGet$articleImagePath != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.articleImagePathIndex, rowIndex, realmGet$articleImagePath, false);
                }
                String realmGet$articleTag = ((FavArticleRealmProxyInterface)object).realmGet$articleTag();
                if (realmGet$articleTag != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.articleTagIndex, rowIndex, realmGet$articleTag, false);
                }
                // The publish time is unboxed with longValue only when it is non-null.
                Number realmGet$articlePublishTime = ((FavArticleRealmProxyInterface)object).realmGet$articlePublishTime();
                if (realmGet$articlePublishTime != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.articlePublishTimeIndex, rowIndex, realmGet$articlePublishTime.longValue(), false);
                }
                String realmGet$articleSummary = ((FavArticleRealmProxyInterface)object).realmGet$articleSummary();
                if (realmGet$articleSummary != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.articleSummaryIndex, rowIndex, realmGet$articleSummary, false);
                }
                String realmGet$articleType = ((FavArticleRealmProxyInterface)object).realmGet$articleType();
                if (realmGet$articleType != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.articleTypeIndex, rowIndex, realmGet$articleType, false);
                }
                String realmGet$articleChannel = ((FavArticleRealmProxyInterface)object).realmGet$articleChannel();
                if (realmGet$articleChannel != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.articleChannelIndex, rowIndex, realmGet$articleChannel, false);
                }
                String realmGet$videoDuration = ((FavArticleRealmProxyInterface)object).realmGet$videoDuration();
                if (realmGet$videoDuration != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.videoDurationIndex, rowIndex, realmGet$videoDuration, false);
                }
            }
        }
    }

    /**
     * Like insert, but an existing row with the same key is reused instead of raising an error,
     * and every field is written, with nulls stored through nativeSetNull. Example: row 7 has
     * articleTag "x"; insertOrUpdate of an object with key 7 and a null tag clears the tag.
     */
    public static long insertOrUpdate(Realm realm, FavArticle object, Map<RealmModel,Long> cache) {
        // A managed object of this file is returned as its row index with no writes.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(FavArticle.class);
        long tableNativePtr = table.getNativeTablePointer();
        FavArticleColumnInfo columnInfo = (FavArticleColumnInfo) realm.schema.getColumnInfo(FavArticle.class);
        long pkColumnIndex = table.getPrimaryKey();
        long rowIndex = Table.NO_MATCH;
        Object primaryKeyValue = ((FavArticleRealmProxyInterface) object).realmGet$articleId();
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((FavArticleRealmProxyInterface)object).realmGet$articleId());
        }
        // A row is added only when no row matches; otherwise the found row is overwritten field by
        // field.
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = table.addEmptyRowWithPrimaryKey(((FavArticleRealmProxyInterface)object).realmGet$articleId(), false);
        }
        // The cache records the row index whether the row was found or just added.
        cache.put(object, rowIndex);
        String realmGet$articleTitle = ((FavArticleRealmProxyInterface)object).realmGet$articleTitle();
        if (realmGet$articleTitle != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.articleTitleIndex, rowIndex, realmGet$articleTitle, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.articleTitleIndex, rowIndex, false);
        }
        String realmGet$articleImagePath = ((FavArticleRealmProxyInterface)object).realmGet$articleImagePath();
        if (realmGet$articleImagePath != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.articleImagePathIndex, rowIndex, realmGet$articleImagePath, false);
        } else {
            // A null image path clears the cell of a reused row.
            Table.nativeSetNull(tableNativePtr, columnInfo.articleImagePathIndex, rowIndex, false);
        }
        String realmGet$articleTag = ((FavArticleRealmProxyInterface)object).realmGet$articleTag();
        if (realmGet$articleTag != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.articleTagIndex, rowIndex, realmGet$articleTag, false);
        } else {
            // A null tag clears the cell of a reused row.
            Table.nativeSetNull(tableNativePtr, columnInfo.articleTagIndex, rowIndex, false);
        }
        Number realmGet$articlePublishTime = ((FavArticleRealmProxyInterface)object).realmGet$articlePublishTime();
        if (realmGet$articlePublishTime != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.articlePublishTimeIndex, rowIndex, realmGet$articlePublishTime.longValue(), false);
        } else {
            // A null publish time is stored as a null cell, not as zero.
            Table.nativeSetNull(tableNativePtr, columnInfo.articlePublishTimeIndex, rowIndex, false);
        }
        String realmGet$articleSummary = ((FavArticleRealmProxyInterface)object).realmGet$articleSummary();
        if (realmGet$articleSummary != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.articleSummaryIndex, rowIndex, realmGet$articleSummary, false);
        } else {
            // A null summary clears the cell of a reused row.
            Table.nativeSetNull(tableNativePtr, columnInfo.articleSummaryIndex, rowIndex, false);
        }
        String realmGet$articleType = ((FavArticleRealmProxyInterface)object).realmGet$articleType();
        if (realmGet$articleType != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.articleTypeIndex, rowIndex, realmGet$articleType, false);
        } else {
            // A null type clears the cell of a reused row.
            Table.nativeSetNull(tableNativePtr, columnInfo.articleTypeIndex, rowIndex, false);
        }
        String realmGet$articleChannel = ((FavArticleRealmProxyInterface)object).realmGet$articleChannel();
        if (realmGet$articleChannel != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.articleChannelIndex, rowIndex, realmGet$articleChannel, false);
        } else {
            // A null channel clears the cell of a reused row.
            Table.nativeSetNull(tableNativePtr, columnInfo.articleChannelIndex, rowIndex, false);
        }
        String realmGet$videoDuration = ((FavArticleRealmProxyInterface)object).realmGet$videoDuration();
        if (realmGet$videoDuration != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.videoDurationIndex, rowIndex, realmGet$videoDuration, false);
        } else {
            // A null videoDuration clears the cell of a reused row.
            Table.nativeSetNull(tableNativePtr, columnInfo.videoDurationIndex, rowIndex, false);
        }
        // Returns the index of the row that now holds the object's values.
        return rowIndex;
    }

    /**
     * Batch form of insertOrUpdate, sharing the same table handles across the loop. Cached objects
     * are skipped, and two distinct objects with the same key update the same row, so the later
     * object's values win.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(FavArticle.class);
        long tableNativePtr = table.getNativeTablePointer();
        FavArticleColumnInfo columnInfo = (FavArticleColumnInfo) realm.schema.getColumnInfo(FavArticle.class);
        long pkColumnIndex = table.getPrimaryKey();
        FavArticle object = null;
        while (objects.hasNext()) {
            object = (FavArticle) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    // A managed object of this file contributes only its row index to the cache.
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                long rowIndex = Table.NO_MATCH;
                Object primaryKeyValue = ((FavArticleRealmProxyInterface) object).realmGet$articleId();
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((FavArticleRealmProxyInterface)object).realmGet$articleId());
                }
                // With no row for the key a new one is added; with one, the found row is reused.
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = table.addEmptyRowWithPrimaryKey(((FavArticleRealmProxyInterface)object).realmGet$articleId(), false);
                }
                // Recorded before the writes, so a later occurrence of the same reference in the
                // iterator is skipped.
                cache.put(object, rowIndex);
                String realmGet$articleTitle = ((FavArticleRealmProxyInterface)object).realmGet$articleTitle();
                if (realmGet$articleTitle != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.articleTitleIndex, rowIndex, realmGet$articleTitle, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.articleTitleIndex, rowIndex, false);
                }
                String realmGet$articleImagePath = ((FavArticleRealmProxyInterface)object).realmGet$articleImagePath();
                if (realmGet$articleImagePath != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.articleImagePathIndex, rowIndex, realmGet$articleImagePath, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.articleImagePathIndex, rowIndex, false);
                }
                String realmGet$articleTag = ((FavArticleRealmProxyInterface)object).realmGet$articleTag();
                if (realmGet$articleTag != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.articleTagIndex, rowIndex, realmGet$articleTag, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.articleTagIndex, rowIndex, false);
                }
                Number realmGet$articlePublishTime = ((FavArticleRealmProxyInterface)object).realmGet$articlePublishTime();
                if (realmGet$articlePublishTime != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.articlePublishTimeIndex, rowIndex, realmGet$articlePublishTime.longValue(), false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.articlePublishTimeIndex, rowIndex, false);
                }
                String realmGet$articleSummary = ((FavArticleRealmProxyInterface)object).realmGet$articleSummary();
                if (realmGet$articleSummary != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.articleSummaryIndex, rowIndex, realmGet$articleSummary, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.articleSummaryIndex, rowIndex, false);
                }
                String realmGet$articleType = ((FavArticleRealmProxyInterface)object).realmGet$articleType();
                if (realmGet$articleType != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.articleTypeIndex, rowIndex, realmGet$articleType, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.articleTypeIndex, rowIndex, false);
                }
                String realmGet$articleChannel = ((FavArticleRealmProxyInterface)object).realmGet$articleChannel();
                if (realmGet$articleChannel != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.articleChannelIndex, rowIndex, realmGet$articleChannel, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.articleChannelIndex, rowIndex, false);
                }
                String realmGet$videoDuration = ((FavArticleRealmProxyInterface)object).realmGet$videoDuration();
                if (realmGet$videoDuration != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.videoDurationIndex, rowIndex, realmGet$videoDuration, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.videoDurationIndex, rowIndex, false);
                }
            }
        }
    }

    /**
     * Copies a managed object into a new unmanaged FavArticle, or returns null once currentDepth
     * exceeds maxDepth. Example: maxDepth 0 and currentDepth 0 copies; currentDepth 1 returns
     * null. The cache stores each copy with the shallowest depth at which it was reached.
     */
    public static FavArticle createDetachedCopy(FavArticle realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // A null source yields null rather than an empty copy.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        FavArticle unmanagedObject;
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                // Already copied at this depth or a shallower one: the same unmanaged instance is
                // returned, so repeated visits share one copy.
                return (FavArticle)cachedObject.object;
            } else {
                // Reached now at a shallower depth than before: the cached instance is reused, its
                // recorded depth lowered, and its fields filled again below.
                unmanagedObject = (FavArticle)cachedObject.object;
                cachedObject.minDepth = currentDepth;
            }
        } else {
            // A plain FavArticle, not a proxy, is created and cached with the current depth before
            // the fields are copied.
            unmanagedObject = new FavArticle();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        }
        ((FavArticleRealmProxyInterface) unmanagedObject).realmSet$articleId(((FavArticleRealmProxyInterface) realmObject).realmGet$articleId());
        ((FavArticleRealmProxyInterface) unmanagedObject).realmSet$articleTitle(((FavArticleRealmProxyInterface) realmObject).realmGet$articleTitle());
        ((FavArticleRealmProxyInterface) unmanagedObject).realmSet$articleImagePath(((FavArticleRealmProxyInterface) realmObject).realmGet$articleImagePath());
        ((FavArticleRealmProxyInterface) unmanagedObject).realmSet$articleTag(((FavArticleRealmProxyInterface) realmObject).realmGet$articleTag());
        ((FavArticleRealmProxyInterface) unmanagedObject).realmSet$articlePublishTime(((FavArticleRealmProxyInterface) realmObject).realmGet$articlePublishTime());
        ((FavArticleRealmProxyInterface) unmanagedObject).realmSet$articleSummary(((FavArticleRealmProxyInterface) realmObject).realmGet$articleSummary());
        ((FavArticleRealmProxyInterface) unmanagedObject).realmSet$articleType(((FavArticleRealmProxyInterface) realmObject).realmGet$articleType());
        ((FavArticleRealmProxyInterface) unmanagedObject).realmSet$articleChannel(((FavArticleRealmProxyInterface) realmObject).realmGet$articleChannel());
        ((FavArticleRealmProxyInterface) unmanagedObject).realmSet$videoDuration(((FavArticleRealmProxyInterface) realmObject).realmGet$videoDuration());
        // Every field, key included, has been copied from the managed source to the unmanaged
        // object.
        return unmanagedObject;
    }

    /**
     * Overwrites every non-key field of the managed realmObject with newObject's values, nulls
     * included. articleId is not copied, since realmObject has finished construction and its key
     * setter would throw.
     */
    static FavArticle update(Realm realm, FavArticle realmObject, FavArticle newObject, Map<RealmModel, RealmObjectProxy> cache) {
        ((FavArticleRealmProxyInterface) realmObject).realmSet$articleTitle(((FavArticleRealmProxyInterface) newObject).realmGet$articleTitle());
        ((FavArticleRealmProxyInterface) realmObject).realmSet$articleImagePath(((FavArticleRealmProxyInterface) newObject).realmGet$articleImagePath());
        ((FavArticleRealmProxyInterface) realmObject).realmSet$articleTag(((FavArticleRealmProxyInterface) newObject).realmGet$articleTag());
        ((FavArticleRealmProxyInterface) realmObject).realmSet$articlePublishTime(((FavArticleRealmProxyInterface) newObject).realmGet$articlePublishTime());
        ((FavArticleRealmProxyInterface) realmObject).realmSet$articleSummary(((FavArticleRealmProxyInterface) newObject).realmGet$articleSummary());
        ((FavArticleRealmProxyInterface) realmObject).realmSet$articleType(((FavArticleRealmProxyInterface) newObject).realmGet$articleType());
        ((FavArticleRealmProxyInterface) realmObject).realmSet$articleChannel(((FavArticleRealmProxyInterface) newObject).realmGet$articleChannel());
        ((FavArticleRealmProxyInterface) realmObject).realmSet$videoDuration(((FavArticleRealmProxyInterface) newObject).realmGet$videoDuration());
        // Returns the same managed object that was passed in, now holding the new values.
        return realmObject;
    }

    @Override
    public String toString() {
        // An object that is no longer valid prints as Invalid object instead of failing inside a
        // getter.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Output shape, e.g. FavArticle =
        // [{articleId:7},{articleTitle:null},...,{videoDuration:null}], with null fields printed
        // as the text null.
        StringBuilder stringBuilder = new StringBuilder("FavArticle = [");
        stringBuilder.append("{articleId:");
        stringBuilder.append(realmGet$articleId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{articleTitle:");
        // Each nullable getter is called twice, once for the check and once for the value, so each
        // such field reads the row twice.
        stringBuilder.append(realmGet$articleTitle() != null ? realmGet$articleTitle() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{articleImagePath:");
        stringBuilder.append(realmGet$articleImagePath() != null ? realmGet$articleImagePath() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{articleTag:");
        stringBuilder.append(realmGet$articleTag() != null ? realmGet$articleTag() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{articlePublishTime:");
        // A non-null Long is appended through StringBuilder's Object overload, giving its decimal
        // text.
        stringBuilder.append(realmGet$articlePublishTime() != null ? realmGet$articlePublishTime() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{articleSummary:");
        stringBuilder.append(realmGet$articleSummary() != null ? realmGet$articleSummary() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{articleType:");
        stringBuilder.append(realmGet$articleType() != null ? realmGet$articleType() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{articleChannel:");
        stringBuilder.append(realmGet$articleChannel() != null ? realmGet$articleChannel() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{videoDuration:");
        stringBuilder.append(realmGet$videoDuration() != null ? realmGet$videoDuration() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState realmGet$proxyState() {
        // Exposes the live state; copyOrUpdate and the insert methods read the Realm and row of
        // managed objects from it.
        return proxyState;
    }

    @Override
    public int hashCode() {
        // Hashes by where the row is stored (file path, table name, row index), not by field
        // values, so two proxies on the same row hash alike. proxyState is read without a null
        // check.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        // The usual 17/31 combination; the long index is folded into an int by XOR of its high and
        // low halves, e.g. row index 5 contributes 5 and index 2^32 contributes 1.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass equality means a plain FavArticle is never equal to a proxy, even with the same
        // field values.
        if (o == null || getClass() != o.getClass()) return false;

        FavArticleRealmProxy aFavArticle = (FavArticleRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aFavArticle.proxyState.getRealm$realm().getPath();
        // Path comparison that handles null: two null paths count as equal.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aFavArticle.proxyState.getRow$realm().getTable().getName();
        // Table names are compared the same way as the paths.
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Matching path, table and row index mean both proxies point at the same row, the same
        // three inputs hashCode uses.
        if (proxyState.getRow$realm().getIndex() != aFavArticle.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
