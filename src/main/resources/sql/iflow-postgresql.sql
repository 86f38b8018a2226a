-- Schema of the workflow database for PostgreSQL.
-- Tables and columns follow the data structs (dbadapter.dataobjects) and the SQL of the
-- JDBC adapter (dbadapter.impl.DbConnectionImpl); identifiers are unquoted, so PostgreSQL
-- keeps them in lower case. Times are milliseconds (bigint). Ids come from IdCounter.
-- Create a database and load it with:
--   createdb -h 127.0.0.1 -U postgres iflow
--   psql -h 127.0.0.1 -U postgres -d iflow -v ON_ERROR_STOP=1 -f src/main/resources/sql/iflow-postgresql.sql

-- ids and sequences

CREATE TABLE IdCounter (
	counterName varchar(32) PRIMARY KEY,
	maxId bigint NOT NULL
);
INSERT INTO IdCounter (counterName, maxId) VALUES ('ID', 1000);

CREATE TABLE NamedSequence (
	sequenceName varchar(255) PRIMARY KEY,
	currentValue bigint NOT NULL
);

CREATE TABLE Version (
	schemaId varchar(64) NOT NULL
);
INSERT INTO Version (schemaId) VALUES ('17');

-- types

CREATE TABLE ProcessType (
	processTypeId bigint PRIMARY KEY,
	hasInitScript boolean NOT NULL DEFAULT false,
	hasCommitScript boolean NOT NULL DEFAULT false,
	hasProcessOwnerScript boolean NOT NULL DEFAULT false,
	name varchar(255),
	description text,
	graphicsAttribute bytea
);

CREATE TABLE ActivityType (
	activityTypeId bigint PRIMARY KEY,
	name varchar(255),
	description text
);

CREATE TABLE ArrowType (
	arrowTypeId bigint PRIMARY KEY,
	name varchar(255),
	description text
);

-- definitions

CREATE TABLE ProcessDefinition (
	processDefinitionId bigint PRIMARY KEY,
	processTypeId bigint NOT NULL DEFAULT 0,
	label varchar(255),
	title varchar(255),
	description text,
	owner varchar(255),
	state integer NOT NULL DEFAULT 0,
	templateIdentifier varchar(255),
	majorVersion integer NOT NULL DEFAULT 0,
	minorVersion integer NOT NULL DEFAULT 0,
	sequenceId integer NOT NULL DEFAULT 0,
	creationTime bigint NOT NULL DEFAULT 0,
	parentVersion varchar(64),
	versionComment text,
	initScript text,
	commitScript text,
	processOwnerScript text,
	initJavaActionSet text,
	commitJavaActionSet text,
	processOwnerJavaActionSet text,
	formPath bytea,
	organization varchar(255),
	processOwnerRole varchar(255),
	extendedAttributes text
);
CREATE INDEX ProcessDefinitionLabel ON ProcessDefinition (label, majorVersion, minorVersion);

CREATE TABLE ActivityDefinition (
	activityDefinitionId bigint PRIMARY KEY,
	processDefinitionId bigint NOT NULL,
	activityTypeId bigint NOT NULL DEFAULT 0,
	label varchar(255),
	description text,
	role varchar(255),
	roleScript text,
	bodyScript text,
	epilogueScript text,
	roleJavaActionSet text,
	bodyJavaActionSet text,
	epilogueJavaActionSet text,
	formPath bytea,
	posX smallint NOT NULL DEFAULT 0,
	posY smallint NOT NULL DEFAULT 0,
	privateData bytea,
	subProcessDefinitionId bigint NOT NULL DEFAULT 0,
	subProcessDefinitionName varchar(255),
	subProcessDefinitionURI varchar(1024),
	customNodeType varchar(255),
	extendedAttributes text,
	inTxn boolean NOT NULL DEFAULT false
);
CREATE INDEX ActivityDefinitionPD ON ActivityDefinition (processDefinitionId);

CREATE TABLE ArrowDefinition (
	arrowDefinitionId bigint PRIMARY KEY,
	processDefinitionId bigint NOT NULL,
	srcActivityDefinitionId bigint NOT NULL DEFAULT 0,
	targetActivityDefinitionId bigint NOT NULL DEFAULT 0,
	label varchar(255),
	description text,
	viewerScript text,
	extendedAttributes text,
	arrowTypeId bigint NOT NULL DEFAULT 0,
	posX1 smallint NOT NULL DEFAULT 0,
	posY1 smallint NOT NULL DEFAULT 0,
	posX2 smallint NOT NULL DEFAULT 0,
	posY2 smallint NOT NULL DEFAULT 0
);
CREATE INDEX ArrowDefinitionPD ON ArrowDefinition (processDefinitionId);

CREATE TABLE ProcessTimerDefinition (
	timerDefinitionId bigint PRIMARY KEY,
	processDefinitionId bigint NOT NULL,
	label varchar(255),
	description text,
	timerData text
);

CREATE TABLE ActivityTimerDefinition (
	timerDefinitionId bigint PRIMARY KEY,
	activityDefinitionId bigint NOT NULL,
	label varchar(255),
	description text,
	timerData text,
	isDueDate boolean NOT NULL DEFAULT false
);

CREATE TABLE ServerTimerDefinition (
	timerDefinitionId bigint PRIMARY KEY,
	label varchar(255),
	description text,
	timerData text
);

-- activityDefinitionId 0: a trigger of the process definition
CREATE TABLE TriggerDefinition (
	id bigint PRIMARY KEY,
	processDefinitionId bigint NOT NULL DEFAULT 0,
	activityDefinitionId bigint NOT NULL DEFAULT 0,
	label varchar(255),
	description text,
	conditions text,
	actions text,
	state integer NOT NULL DEFAULT 0,
	typeId integer NOT NULL DEFAULT 0
);

-- data set definitions: one row per element; the row with position -1 marks the definition
CREATE TABLE ProcessDataSetDefinition (
	definitionId bigint NOT NULL,
	position integer NOT NULL,
	name varchar(255),
	type integer NOT NULL DEFAULT 0,
	value text,
	attribute bigint NOT NULL DEFAULT 0,
	extendedAttributes text,
	isWorkItemUDA boolean NOT NULL DEFAULT false,
	isReadOnly boolean NOT NULL DEFAULT false,
	isUdaTracking boolean NOT NULL DEFAULT false,
	isDimension boolean NOT NULL DEFAULT false,
	isMeasure boolean NOT NULL DEFAULT false,
	aggregates text,
	cubeNames text,
	PRIMARY KEY (definitionId, position)
);

CREATE TABLE ActivityDataSetDefinition (LIKE ProcessDataSetDefinition INCLUDING ALL);

CREATE TABLE DataSetDefinitionValues (
	id bigint PRIMARY KEY,
	dataSetValues text
);

CREATE TABLE DataSetInstanceValues (
	id bigint PRIMARY KEY,
	dataSetValues text
);

CREATE TABLE ProcessDefinitionVersion (
	label varchar(255) PRIMARY KEY,
	publishedProcessDefinitionId bigint NOT NULL DEFAULT 0,
	latestMajorVersion integer NOT NULL DEFAULT 0,
	latestMinorVersion integer NOT NULL DEFAULT 0,
	latestProcessDefinitionId bigint NOT NULL DEFAULT 0
);

-- instances

CREATE TABLE ProcessInstance (
	processInstanceId bigint PRIMARY KEY,
	processDefinitionId bigint NOT NULL,
	parentId bigint NOT NULL DEFAULT 0,
	parentProcessURI varchar(1024),
	state integer NOT NULL DEFAULT 0,
	initiator varchar(255),
	priority integer NOT NULL DEFAULT 0,
	createdTime bigint NOT NULL DEFAULT 0,
	closedTime bigint NOT NULL DEFAULT 0,
	label varchar(255),
	title varchar(255),
	description text,
	attachments bytea,
	owners text,
	sequenceId integer NOT NULL DEFAULT 1,
	typeId bigint NOT NULL DEFAULT 0,
	flags bigint NOT NULL DEFAULT 0
);
CREATE INDEX ProcessInstancePD ON ProcessInstance (processDefinitionId, state);

CREATE TABLE ProcessInstanceOwner (
	processInstanceId bigint NOT NULL,
	owner varchar(255) NOT NULL,
	PRIMARY KEY (processInstanceId, owner)
);

CREATE TABLE ActivityInstance (
	activityInstanceId bigint PRIMARY KEY,
	processInstanceId bigint NOT NULL,
	activityDefinitionId bigint NOT NULL DEFAULT 0,
	activityLabel varchar(255),
	state integer NOT NULL DEFAULT 0,
	privateData bytea,
	subProcessInstanceId bigint NOT NULL DEFAULT 0,
	subProcessInstanceURI varchar(1024),
	dueDateExpirationTime bigint NOT NULL DEFAULT 0,
	attachments bytea,
	typeId bigint NOT NULL DEFAULT 0,
	flags bigint NOT NULL DEFAULT 0,
	inTxn boolean NOT NULL DEFAULT false
);
CREATE INDEX ActivityInstancePI ON ActivityInstance (processInstanceId);
CREATE INDEX ActivityInstanceAD ON ActivityInstance (activityDefinitionId);

CREATE TABLE ArrowInstance (
	arrowInstanceId bigint PRIMARY KEY,
	processInstanceId bigint NOT NULL,
	arrowDefinitionId bigint NOT NULL DEFAULT 0,
	srcActivityInstanceId bigint NOT NULL DEFAULT 0,
	targetActivityInstanceId bigint NOT NULL DEFAULT 0,
	state integer NOT NULL DEFAULT 0,
	label varchar(255),
	typeId bigint NOT NULL DEFAULT 0
);
CREATE INDEX ArrowInstancePI ON ArrowInstance (processInstanceId);

CREATE TABLE ProcessDataSetInstance (
	instanceId bigint PRIMARY KEY,
	value bytea
);

CREATE TABLE ActivityDataSetInstance (
	instanceId bigint PRIMARY KEY,
	value bytea
);

CREATE TABLE WorkItem (
	workItemId bigint PRIMARY KEY,
	activityInstanceId bigint NOT NULL,
	processInstanceId bigint NOT NULL,
	responsible varchar(255),
	state integer NOT NULL DEFAULT 0,
	createdTime bigint NOT NULL DEFAULT 0,
	priority integer NOT NULL DEFAULT 0,
	label varchar(255),
	processInstanceLabel varchar(255),
	processDefinitionLabel varchar(255),
	processInstanceTitle varchar(255),
	templateIdentifier varchar(255),
	choice varchar(255)
);
CREATE INDEX WorkItemAI ON WorkItem (activityInstanceId);
CREATE INDEX WorkItemPI ON WorkItem (processInstanceId);
CREATE INDEX WorkItemResponsible ON WorkItem (responsible, state);

-- isHandled: 0 new, 1 handled, 2 discarded, 3 failed, 4 record only, 5 held, 6 analytics only
CREATE TABLE History (
	historyId bigint PRIMARY KEY,
	processInstanceId bigint NOT NULL DEFAULT 0,
	producerType integer,
	producerId bigint NOT NULL DEFAULT 0,
	consumerType integer,
	consumerId bigint NOT NULL DEFAULT 0,
	eventCode integer NOT NULL DEFAULT 0,
	eventType varchar(255),
	eventData bytea,
	responsible varchar(255),
	"timestamp" bigint NOT NULL DEFAULT 0,
	createdTime bigint GENERATED ALWAYS AS ("timestamp") STORED,
	isHandled integer NOT NULL DEFAULT 0,
	serverName varchar(255)
);
CREATE INDEX HistoryPI ON History (processInstanceId);
CREATE INDEX HistoryHandled ON History (isHandled);

CREATE TABLE TimerInstance (
	timerInstanceId bigint PRIMARY KEY,
	timerDefinitionId bigint NOT NULL DEFAULT 0,
	timerTypeId bigint NOT NULL DEFAULT 0,
	processInstanceId bigint NOT NULL DEFAULT 0,
	producerType integer,
	producerId bigint NOT NULL DEFAULT 0,
	consumerType integer,
	consumerId bigint NOT NULL DEFAULT 0,
	eventCode integer NOT NULL DEFAULT 0,
	eventType varchar(255),
	eventData bytea,
	responsible varchar(255),
	"timestamp" bigint NOT NULL DEFAULT 0,
	realTimeInMillis bigint NOT NULL DEFAULT 0,
	deltaTimeInMillis bigint NOT NULL DEFAULT 0,
	isHandled integer NOT NULL DEFAULT 0
);
CREATE INDEX TimerInstancePI ON TimerInstance (processInstanceId);
CREATE INDEX TimerInstanceProducer ON TimerInstance (producerId);

-- UDAs: one row per UDA of a process instance (or of another object by its id).
-- udaType: 0 boolean (booleanValue 0/1), 1 string, 2 int, 3 double, 4 long, 5 float,
-- 8 BigDecimal (stringValue), 9 date (longValue, milliseconds)
CREATE TABLE UdaValues (
	processInstanceId bigint NOT NULL,
	udaName varchar(255) NOT NULL,
	udaType integer NOT NULL,
	booleanValue smallint,
	stringValue text,
	intValue integer,
	floatValue double precision,
	longValue bigint
);
CREATE INDEX UdaValuesPI ON UdaValues (processInstanceId, udaName);

-- optimized UDAs: UdaNameMapping names the ProcessDataSet column of each
CREATE TABLE UdaNameMapping (
	columnName varchar(64) PRIMARY KEY,
	udaName varchar(255) NOT NULL,
	udaType integer NOT NULL
);

CREATE TABLE ProcessDataSet (
	processInstanceId bigint PRIMARY KEY,
	udaString1 text, udaString2 text, udaString3 text, udaString4 text, udaString5 text,
	udaLong1 bigint, udaLong2 bigint, udaLong3 bigint, udaLong4 bigint, udaLong5 bigint,
	udaInt1 integer, udaInt2 integer, udaInt3 integer, udaInt4 integer, udaInt5 integer,
	udaFloat1 double precision, udaFloat2 double precision, udaFloat3 double precision,
	udaFloat4 double precision, udaFloat5 double precision,
	udaBoolean1 smallint, udaBoolean2 smallint, udaBoolean3 smallint, udaBoolean4 smallint, udaBoolean5 smallint
);

-- archives

CREATE TABLE ArchivedProcessDefinition (
	id bigint PRIMARY KEY,
	label varchar(255),
	xmlString text
);

CREATE TABLE ArchivedProcessInstance (
	id bigint PRIMARY KEY,
	label varchar(255),
	processDefinitionId bigint NOT NULL DEFAULT 0,
	timeCreated bigint NOT NULL DEFAULT 0,
	timeCompleted bigint NOT NULL DEFAULT 0,
	xmlString text
);

-- KPIs

CREATE TABLE KPIDefinition (
	kpiId bigint PRIMARY KEY,
	kpiName varchar(255),
	description text,
	kpiScope integer NOT NULL DEFAULT 0,
	kpiMeasure integer NOT NULL DEFAULT 0,
	kpiDisplay integer NOT NULL DEFAULT 0,
	displayType integer NOT NULL DEFAULT 0,
	targetValue bigint NOT NULL DEFAULT 0,
	processDefinitionId bigint NOT NULL DEFAULT 0,
	activityDefinitionId bigint NOT NULL DEFAULT 0
);

CREATE TABLE Threshold (
	thresholdId bigint PRIMARY KEY,
	kpiId bigint NOT NULL,
	thresholdValue bigint NOT NULL DEFAULT 0,
	thresholdType integer NOT NULL DEFAULT 0,
	description text,
	processDefinitionId bigint NOT NULL DEFAULT 0,
	alarmTime bigint NOT NULL DEFAULT 0,
	alarmFrequency bigint NOT NULL DEFAULT 0
);

CREATE TABLE Response (
	responseId bigint PRIMARY KEY,
	thresholdId bigint NOT NULL,
	actionType integer NOT NULL DEFAULT 0,
	actionName varchar(255),
	actionDetails text
);

-- saved searches (queryType PD, PI or WI)

CREATE TABLE Search (
	userId varchar(255) NOT NULL,
	queryName varchar(255) NOT NULL,
	queryType varchar(8) NOT NULL,
	defaultQuery boolean NOT NULL DEFAULT false,
	preDefFilter text,
	pdNames text,
	pdOp varchar(32),
	piNames text,
	piOp varchar(32),
	wiNames text,
	wiOp varchar(32),
	piState text,
	assignees text,
	asnOp varchar(32),
	roles text,
	roleOp varchar(32),
	createdStartDate varchar(64),
	createdEndDate varchar(64),
	dueDateStarts varchar(64),
	dueDateEnds varchar(64),
	pageSize integer NOT NULL DEFAULT 0,
	disColums text,
	disUdas text,
	sortBy varchar(255),
	sortOrder varchar(32),
	PRIMARY KEY (userId, queryName, queryType)
);

CREATE TABLE SearchUda (
	userId varchar(255) NOT NULL,
	queryName varchar(255) NOT NULL,
	queryType varchar(8) NOT NULL,
	position integer NOT NULL,
	name varchar(255),
	udaValue text,
	type varchar(32),
	operation varchar(32),
	PRIMARY KEY (userId, queryName, queryType, position)
);

-- users, locks, cache

CREATE TABLE UserProfile (
	userProfileId varchar(255) NOT NULL,
	fieldName varchar(255) NOT NULL,
	fieldValue text,
	PRIMARY KEY (userProfileId, fieldName)
);

CREATE TABLE ElementLock (
	elementLockId bigint PRIMARY KEY,
	processOwner bigint NOT NULL DEFAULT 0,
	activityOwner bigint NOT NULL DEFAULT 0
);

CREATE TABLE CachedValue (
	elementType varchar(255) NOT NULL,
	objectId bigint NOT NULL,
	cachedValue bytea,
	PRIMARY KEY (elementType, objectId)
);

-- document store of the database DMS adapter

CREATE TABLE Dms (
	filename varchar(1024) PRIMARY KEY,
	filedata bytea,
	lockedby varchar(255)
);

-- list views: the column names are the ListFieldsEnum names. The UDA value columns of the
-- process instance and work item lists stay empty; UDA values are listed by WorkItemUdaListView
-- and filtered through UdaValues or ProcessDataSet.

CREATE VIEW ProcessDefinitionListView AS
SELECT pd.processDefinitionId,
	pd.state AS processDefinitionState,
	pd.label AS processDefinitionLabel,
	pd.templateIdentifier AS processDefinitionIdentifier,
	pd.owner AS processDefinitionOwner,
	pd.majorVersion AS processDefinitionMajorVersion,
	pd.minorVersion AS processDefinitionMinorVersion
FROM ProcessDefinition pd;

CREATE VIEW ProcessInstanceListView AS
SELECT pi.processInstanceId,
	pi.state AS processInstanceState,
	pi.initiator AS processInstanceInitiator,
	pi.priority AS processInstancePriority,
	pi.createdTime AS processInstanceCreatedTime,
	pi.closedTime AS processInstanceClosedTime,
	pi.label AS processInstanceLabel,
	pi.title AS processInstanceTitle,
	pi.description AS processInstanceDescription,
	pi.parentId AS processInstanceParentId,
	pi.owners AS processInstanceOwner,
	pd.processDefinitionId,
	pd.state AS processDefinitionState,
	pd.label AS processDefinitionLabel,
	pd.templateIdentifier AS processDefinitionIdentifier,
	pd.owner AS processDefinitionOwner,
	pd.majorVersion AS processDefinitionMajorVersion,
	pd.minorVersion AS processDefinitionMinorVersion,
	CAST(NULL AS text) AS udaStringValue
FROM ProcessInstance pi
LEFT JOIN ProcessDefinition pd ON pd.processDefinitionId = pi.processDefinitionId;

CREATE VIEW WorkItemListView AS
SELECT w.workItemId,
	w.responsible AS workItemResponsible,
	w.state AS workItemState,
	w.createdTime AS workItemCreatedTime,
	w.priority AS workItemPriority,
	w.label AS workItemLabel,
	w.activityInstanceId AS workItemActivityInstanceId,
	ai.dueDateExpirationTime AS activityDueDate,
	pi.processInstanceId,
	pi.state AS processInstanceState,
	pi.initiator AS processInstanceInitiator,
	pi.priority AS processInstancePriority,
	pi.createdTime AS processInstanceCreatedTime,
	pi.closedTime AS processInstanceClosedTime,
	pi.label AS processInstanceLabel,
	pi.title AS processInstanceTitle,
	pi.description AS processInstanceDescription,
	pi.parentId AS processInstanceParentId,
	pi.owners AS processInstanceOwner,
	pd.processDefinitionId,
	pd.state AS processDefinitionState,
	pd.label AS processDefinitionLabel,
	pd.templateIdentifier AS processDefinitionIdentifier,
	pd.owner AS processDefinitionOwner,
	pd.majorVersion AS processDefinitionMajorVersion,
	pd.minorVersion AS processDefinitionMinorVersion,
	CAST(NULL AS text) AS udaStringValue
FROM WorkItem w
LEFT JOIN ActivityInstance ai ON ai.activityInstanceId = w.activityInstanceId
LEFT JOIN ProcessInstance pi ON pi.processInstanceId = w.processInstanceId
LEFT JOIN ProcessDefinition pd ON pd.processDefinitionId = pi.processDefinitionId;

CREATE VIEW WorkItemUdaListView AS
SELECT w.workItemId,
	w.responsible AS workItemResponsible,
	w.state AS workItemState,
	w.createdTime AS workItemCreatedTime,
	w.priority AS workItemPriority,
	w.label AS workItemLabel,
	w.activityInstanceId AS workItemActivityInstanceId,
	ai.dueDateExpirationTime AS activityDueDate,
	pi.processInstanceId,
	pi.state AS processInstanceState,
	pi.initiator AS processInstanceInitiator,
	pi.priority AS processInstancePriority,
	pi.createdTime AS processInstanceCreatedTime,
	pi.closedTime AS processInstanceClosedTime,
	pi.label AS processInstanceLabel,
	pi.title AS processInstanceTitle,
	pi.description AS processInstanceDescription,
	pi.parentId AS processInstanceParentId,
	pi.owners AS processInstanceOwner,
	pd.processDefinitionId,
	pd.state AS processDefinitionState,
	pd.label AS processDefinitionLabel,
	pd.templateIdentifier AS processDefinitionIdentifier,
	pd.owner AS processDefinitionOwner,
	pd.majorVersion AS processDefinitionMajorVersion,
	pd.minorVersion AS processDefinitionMinorVersion,
	u.udaName,
	u.udaType,
	u.intValue AS udaIntValue,
	u.longValue AS udaLongValue,
	u.stringValue AS udaStringValue,
	u.floatValue AS udaFloatValue,
	u.floatValue AS udaDoubleValue,
	u.booleanValue AS udaBooleanValue
FROM WorkItem w
JOIN UdaValues u ON u.processInstanceId = w.processInstanceId
LEFT JOIN ActivityInstance ai ON ai.activityInstanceId = w.activityInstanceId
LEFT JOIN ProcessInstance pi ON pi.processInstanceId = w.processInstanceId
LEFT JOIN ProcessDefinition pd ON pd.processDefinitionId = pi.processDefinitionId;
