package com.fenreto.feature.database.data;

import mh.c_2;
import mh.f_2;

import nh.b_2;

public final class SupportEntityInfo implements c_2<SupportEntity> {

    public static final nh.a_2<SupportEntity> ID_GETTER = new SupportEntityCursor.SupportEntityIdGetter();

    public static final SupportEntityCursorFactory CURSOR_FACTORY = new SupportEntityInfo.SupportEntityCursorFactory();

    /**
     * Must stay above the static block: Java runs static initializers in text order, and the
     * properties below need INSTANCE already set.
     */
    public static final SupportEntityInfo INSTANCE = new SupportEntityInfo();

    public static final class SupportEntityCursorFactory implements b_2<SupportEntity> {
    }

    @Override
    public f_2<SupportEntity>[] F() {
        return PROPERTIES;
    }

    @Override
    public Class<SupportEntity> G() {
        return SupportEntity.class;
    }

    @Override
    public nh.a_2<SupportEntity> I() {
        return ID_GETTER;
    }

    @Override
    public b_2<SupportEntity> w() {
        return CURSOR_FACTORY;
    }

    @Override
    public String H() {
        return "SupportEntity";
    }

    /**
     * 工单 {@link SupportEntity#getTicketId()}
     */
    public static final f_2<SupportEntity> TICKET_ID;

    /**
     * 本地id {@link SupportEntity#getLocalId()}
     */
    public static final f_2<SupportEntity> LOCAL_ID;

    /**
     * 创建时间 {@link SupportEntity#getCreateTime()}
     */
    public static final f_2<SupportEntity> CREATE_TIME;

    /**
     * {@link SupportEntity#getBodyJson()}
     */
    public static final f_2<SupportEntity> BODY_JSON;

    /**
     * {@link SupportEntity#getNetServiceId()}
     */
    public static final f_2<SupportEntity> NET_SERVICE_ID;

    /**
     * 评价值 {@link SupportEntity#getRateValue()}
     */
    public static final f_2<SupportEntity> RATE_VALUE;

    /**
     * {@link SupportEntity#getExtraStatus()}
     */
    public static final f_2<SupportEntity> EXTRA_STATUS;

    public static final f_2<SupportEntity>[] PROPERTIES;

    static {
        // The second argument counts 0 to 7 and equals the property's position in PROPERTIES; the
        // third must equal the matching id constant in SupportEntityCursor.
        f_2<SupportEntity> id = new f_2<SupportEntity>(INSTANCE, 0, 1, Long.TYPE, "id", true, "id");
        TICKET_ID = new f_2<SupportEntity>(INSTANCE, 1, 2, String.class, "ticketId");
        LOCAL_ID = new f_2<SupportEntity>(INSTANCE, 2, 4, String.class, "localId");
        CREATE_TIME = new f_2<SupportEntity>(INSTANCE, 3, 5, Long.TYPE, "createTime");
        BODY_JSON = new f_2<SupportEntity>(INSTANCE, 4, 6, String.class, "bodyJson");
        // Id 3 sits at position 5 here, so neither position nor id can be computed from the other.
        NET_SERVICE_ID = new f_2<SupportEntity>(INSTANCE, 5, 3, String.class, "netServiceId");
        RATE_VALUE = new f_2<SupportEntity>(INSTANCE, 6, 8, Integer.TYPE, "rateValue");
        EXTRA_STATUS = new f_2<SupportEntity>(INSTANCE, 7, 9, Integer.TYPE, "extraStatus");
        // Keep this order in step with the positions passed above, with id first.
        @SuppressWarnings("unchecked")
        f_2<SupportEntity>[] properties = new f_2[]{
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
