/*
 * Describes SupportEntity's schema to ObjectBox: its name, its class, its id getter, the factory
 * that builds SupportEntityCursor for a transaction, and its eight properties. The static block
 * builds each Property with two numbers: its position in PROPERTIES and its property id. The
 * property ids must match the constants in SupportEntityCursor, because put tags every field with
 * those ids. Static fields initialize in textual order, so INSTANCE already exists when the static
 * block passes it to every Property.
 */
package com.fenreto.feature.database.data;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class SupportEntityInfo implements EntityInfo<SupportEntity> {

    public static final IdGetter<SupportEntity> ID_GETTER = new SupportEntityCursor.SupportEntityIdGetter();

    public static final SupportEntityCursorFactory CURSOR_FACTORY = new SupportEntityInfo.SupportEntityCursorFactory();

    /**
     * Declared before the static block, so it is non-null when the Property constructors receive
     * it.
     */
    public static final SupportEntityInfo INSTANCE = new SupportEntityInfo();

    /**
     * Wraps each native cursor handle that ObjectBox opens within a transaction in a new
     * SupportEntityCursor.
     */
    public static final class SupportEntityCursorFactory implements CursorFactory<SupportEntity> {
        @Override
        public Cursor<SupportEntity> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new SupportEntityCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    @Override
    public Property<SupportEntity>[] getAllProperties() {
        // Returns the shared static array itself, so any change a caller makes to it is seen by
        // every later caller.
        return PROPERTIES;
    }

    @Override
    public Class<SupportEntity> getEntityClass() {
        return SupportEntity.class;
    }

    @Override
    public IdGetter<SupportEntity> getIdGetter() {
        return ID_GETTER;
    }

    @Override
    public CursorFactory<SupportEntity> getCursorFactory() {
        return CURSOR_FACTORY;
    }

    @Override
    public String getEntityName() {
        return "SupportEntity";
    }

    /**
     * 工单 {@link SupportEntity#getTicketId()}
     */
    public static final Property<SupportEntity> TICKET_ID;

    /**
     * 本地id {@link SupportEntity#getLocalId()}
     */
    public static final Property<SupportEntity> LOCAL_ID;

    /**
     * 创建时间 {@link SupportEntity#getCreateTime()}
     */
    public static final Property<SupportEntity> CREATE_TIME;

    /**
     * {@link SupportEntity#getBodyJson()}
     */
    public static final Property<SupportEntity> BODY_JSON;

    /**
     * {@link SupportEntity#getNetServiceId()}
     */
    public static final Property<SupportEntity> NET_SERVICE_ID;

    /**
     * 评价值 {@link SupportEntity#getRateValue()}
     */
    public static final Property<SupportEntity> RATE_VALUE;

    /**
     * {@link SupportEntity#getExtraStatus()}
     */
    public static final Property<SupportEntity> EXTRA_STATUS;

    /**
     * Array order follows each Property's position argument, running 0 through 7.
     */
    public static final Property<SupportEntity>[] PROPERTIES;

    static {
        // The id property is position 0 with property id 1. It is a primitive long, and the true
        // flag marks it as the id. It gets no named constant and is reachable only through
        // PROPERTIES.
        Property<SupportEntity> id = new Property<SupportEntity>(INSTANCE, 0, 1, Long.TYPE, "id", true, "id");
        TICKET_ID = new Property<SupportEntity>(INSTANCE, 1, 2, String.class, "ticketId");
        LOCAL_ID = new Property<SupportEntity>(INSTANCE, 2, 4, String.class, "localId");
        CREATE_TIME = new Property<SupportEntity>(INSTANCE, 3, 5, Long.TYPE, "createTime");
        BODY_JSON = new Property<SupportEntity>(INSTANCE, 4, 6, String.class, "bodyJson");
        // Sits at position 5 but has property id 3. Positions follow array order, while property
        // ids need not, and the cursor's NET_SERVICE_ID constant uses the same 3.
        NET_SERVICE_ID = new Property<SupportEntity>(INSTANCE, 5, 3, String.class, "netServiceId");
        RATE_VALUE = new Property<SupportEntity>(INSTANCE, 6, 8, Integer.TYPE, "rateValue");
        EXTRA_STATUS = new Property<SupportEntity>(INSTANCE, 7, 9, Integer.TYPE, "extraStatus");
        @SuppressWarnings("unchecked")
        Property<SupportEntity>[] properties = new Property[]{
                id,
                TICKET_ID,
                LOCAL_ID,
                CREATE_TIME,
                BODY_JSON,
                NET_SERVICE_ID,
                RATE_VALUE,
                EXTRA_STATUS
        };
        PROPERTIES = properties;
    }

}
