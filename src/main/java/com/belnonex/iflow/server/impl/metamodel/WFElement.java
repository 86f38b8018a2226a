package com.belnonex.iflow.server.impl.metamodel;

import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;

/**
 * Semantic processors are used to handle the underlying events that come
 * from the client. The semantic processors for the metamodel elements are
 * structured similarly to the metamodel elements.
 * Element with same type have the same effect, while different type of
 * processors will do different specified tasks.
 * <p>
 * This is a interface that each metamodel element could implement.
 */
public interface WFElement
{
	// the metatypes of the meta model elements.
    public static final DbObjectTypeEnum METATYPE_ACTIVITY = DbObjectTypeEnum.ActivityType;
    public static final DbObjectTypeEnum METATYPE_ARROW = DbObjectTypeEnum.ArrowType;
    public static final DbObjectTypeEnum METATYPE_PROCESS = DbObjectTypeEnum.ProcessType;
    public static final DbObjectTypeEnum METATYPE_TIMERTYPE = DbObjectTypeEnum.TimerType;
    // constants to denote no roles where required
    public final static String NULL_ROLE = "";
    /**
     * A single space, distinct from the empty NULL_ROLE, so the two must not be swapped.
     */
    public final static String ONE_SPACE_Db_STRING = " ";

    /**
     * -1 is also the value of DEFAULT_PARENT_PROCESS_ID, DEFAULT_ARROW_ID and DEFAULT_ACTIVITY_ID.
     */
    public final static long INVALID_PROCESS_INSTANCE_ID = -1;
    //define names of activity instance related fields in activity instance table
    public final static String ACTIVITY_INSTANCE_ID_FIELD_NAME       = "activityInstanceId";
    /**
     * Both this and PROCESS_STATE_FIELD_NAME are "state"; they name columns in different tables.
     */
    public final static String ACTIVITY_STATE_FIELD_NAME       = "state";

    //define names of activity history related fields in activity instance history table
    public final static String HISTORY_ID_FIELD_NAME         = "historyId";
    /**
     * The history state field is named "isHandled", not "state".
     */
    public final static String HISTORY_STATE_FIELD_NAME      = "isHandled";

    /**
     * These arrays have no elements, so sharing one instance cannot carry changes between users.
     */
    public final static byte[] DEFAULT_BINARY_DATA           = {};
     //define names of activity instance related fields in process history table
    public final static String PROCESS_INSTANCE_ID_FIELD_NAME       = "processInstanceId";
    public final static String PROCESS_STATE_FIELD_NAME       = "state";


    //it is  -1 for "top level" process
    public final static long DEFAULT_PARENT_PROCESS_ID = -1;
    public final static int DEFAULT_EVENT_CODE         = 0;
    public final static NameValueStruct[] DEFAULT_CUSTOM_FIELDS  = {};
    public final static String PROCESS_EVENT_RESPONSIBLE = "__process";  // Dummy responsible for process events
    /**
     * Same text as ACTIVATE_EVENT.
     */
    public final static String DEFAULT_EVENT_TYPE = "__Activate";


    public final static String ACTIVATE_EVENT      = "__Activate";
    public final static String DEACTIVATE_EVENT    = "__Deactivate";
    public final static String PROCESS_START_EVENT_TYPE = "__Start";
    public final static String PROCESS_CLOSE_EVENT_TYPE = "__Close";
    
    public final static String COMMIT_EVENT        = "__CommitEdit";
    
    // used as event type in subprocess table.
    public final static String SUBPROCESS_EVENT            = "__SubProcessEvent";

    public final static String ACTIVATE_EVENT_FROM_EDIT      = "__EditActivate";
    public final static String DEACTIVATE_EVENT_FROM_EDIT    = "__EditDeActivate";
    public final static String RESET_EVENT_FROM_EDIT         = "__EditReset";

		/**
		 * "__Suspend" and "__Resume" are also the values of SUSPEND_EVENT_TYPE and
		 * RESUME_EVENT_TYPE, so the string alone does not tell a process event from an element
		 * event.
		 */
		public static final String PROCESS_SUSPEND_EVENT_TYPE = "__Suspend";
		public static final String PROCESS_RESUME_EVENT_TYPE = "__Resume";

		public static final String SUBPROCESS_COMPLETE_EVENT_TYPE = "__Complete";
		public static final String SUBPROCESS_ABORT_EVENT_TYPE = "__SubProcessAbort";
		public static final String PROCESS_ABORT_EVENT_TYPE = "__Abort";
		public static final String PROCESS_TERMINATE_EVENT_TYPE = "__Terminate";
	
		// Here are a list of events related with MM elements.
		public static final String ACCEPT_EVENT_TYPE  = "__Accept";
		public static final String DECLINE_EVENT_TYPE = "__Decline";
		public static final String REASSIGN_EVENT_TYPE = "__Reassign";
		public static final String TIMER_EVENT_TYPE   = "__TimerEvent";

		public static final String SUSPEND_EVENT_TYPE = "__Suspend";
		public static final String RESUME_EVENT_TYPE  = "__Resume";

		public static final String READ_EVENT_TYPE = "__Read";
    public static final String START_WORK_EVENT_TYPE  = "__StartWork";
    /**
     * The value is "__SuspendWork", so matching must use that value, not the constant's name.
     */
    public static final String STOP_WORK_EVENT_TYPE   = "__SuspendWork";
    public static final String PROCESS_CREATED = "__ProcessCreated";

    // this type of event is for subprocess that is completed in a different collaboration server
    public static final String SUBPROCESS_COMPLETE_IN_COLLABORATION_SERVER_EVENT_TYPE  = "__CompleteInTheOtherServer";

    public final static long DEFAULT_ARROW_ID = -1;
    public final static long DEFAULT_ACTIVITY_ID = -1;

    /**
     * Five characters; VMEvent.checkString escapes these and four more.
     */
    public final static char[]  invalidChars = {'\'','"','&','<','>'};

    public int getType();


    /**
     * get the type of meta object or the type of meta object's meta type.
     * @return the meta type
     */
    public int getMetaType();


}
