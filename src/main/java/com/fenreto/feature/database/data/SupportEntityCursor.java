/*
 * Writes SupportEntity objects into an ObjectBox store through two native collect calls, tagging
 * each field with the property id that SupportEntityInfo assigns to it. put sends the four string
 * fields first, then sends the id, create time, rate value and extra status in a final call that
 * returns the stored id and writes it back to the entity. Both the nested id getter and getId read
 * the id straight from the entity.
 */
package com.fenreto.feature.database.data;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.IdGetter;

import java.util.Objects;

public final class SupportEntityCursor extends Cursor<SupportEntity> {
    public static final SupportEntityInfo.SupportEntityCursorFactory CURSOR_FACTORY = SupportEntityInfo.CURSOR_FACTORY;

    // Property ids as declared in SupportEntityInfo
    public static final int TICKET_ID = 2;
    public static final int LOCAL_ID = 4;
    public static final int CREATE_TIME = 5;
    public static final int BODY_JSON = 6;
    public static final int NET_SERVICE_ID = 3;
    public static final int RATE_VALUE = 8;
    public static final int EXTRA_STATUS = 9;

    /**
     * Id getter for {@link SupportEntity}, handed out by {@link SupportEntityInfo}.
     */
    public static final class SupportEntityIdGetter implements IdGetter<SupportEntity> {
        @Override
        public long getId(SupportEntity entity) {
            return entity.getId();
        }
    }

    public SupportEntityCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
        super(tx, cursor, SupportEntityInfo.INSTANCE, boxStoreForEntities);
    }

    @Override
    public long getId(SupportEntity entity) {
        Objects.requireNonNull(CURSOR_FACTORY);
        return entity.getId();
    }

    @Override
    public long put(SupportEntity entity) {
        String ticketId = entity.getTicketId();
        // A null string is sent with property id 0 instead of its real id, so ObjectBox stores no
        // value for it; for example, a null ticketId goes out as 0 rather than 2.
        int __id2 = ticketId != null ? TICKET_ID : 0;
        String localId = entity.getLocalId();
        int __id3 = localId != null ? LOCAL_ID : 0;
        String bodyJson = entity.getBodyJson();
        int __id6 = bodyJson != null ? BODY_JSON : 0;
        String netServiceId = entity.getNetServiceId();
        int __id5 = netServiceId != null ? NET_SERVICE_ID : 0;

        // Flag 1 marks this call as the first part of a multi-call put, so the native side keeps
        // collecting instead of committing the object.
        collect400000(cursor, 0, 1, __id2, ticketId, __id3, localId, __id6, bodyJson,
                __id5, netServiceId);

        // Flush immediately, so that we get the real ID back
        long id = collect004000(cursor, entity.getId(), 2, CREATE_TIME, entity.getCreateTime(),
                RATE_VALUE, entity.getRateValue(), EXTRA_STATUS, entity.getExtraStatus(), 0, 0);
        // An entity id of 0 asks the store for a new id. Writing the returned id back makes a
        // later put of the same object update that row rather than insert a second one.
        entity.setId(id);
        return id;
    }

}
