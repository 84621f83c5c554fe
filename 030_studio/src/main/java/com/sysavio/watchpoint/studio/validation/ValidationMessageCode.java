package com.sysavio.watchpoint.studio.validation;

/**
 * This enumeration provides a way to connect ValidationMessageCodes to a message.
 * 
 *
 */
public enum ValidationMessageCode
{
    /**
     * If the message needs only to contain information from the Object, and no rule nor additional message properties
     * should be used, this is the ValidationMessageCode to use.
     */
    GENERAL_MESSAGE("VMC-GEN-001"),
    
    /**
     * This enumeration is the one used for the node validation rule StartNodeInDegree.
     */
    INVALID_START_NODE_IN_DEGREE("VMC-GN-001"),

    /**
     * This enumeration is the one used for the node validation rule NodeInDegree.
     */
    INVALID_NODE_IN_DEGREE("VMC-GN-002"),
    
    /**
     * This enumeration is the one used for the node validation rule EndNodeOutDegree.
     */
    INVALID_END_NODE_OUT_DEGREE("VMC-GN-003"),

    /**
     * This enumeration is the one used for the node validation rule DecisionNodeOutDegree.
     */
    INVALID_DECISION_NODE_OUT_DEGREE("VMC-GN-004"),
    
    /**
     * This enumeration is the one used for the node validation rule ForkNodeOutDegree.
     */
    INVALID_FORK_NODE_OUT_DEGREE("VMC-GN-005"),

    /**
     * This enumeration is the one used for the node validation rule NodeOutDegreeLow.
     */
    NODE_OUT_DEGREE_LOW("VMC-GN-006"),
    
    /**
     * This enumeration is the one used for the node validation rule NodeOutDegreeHigh.
     */
    NODE_OUT_DEGREE_HIGH("VMC-GN-007"),
    
    /**
     * This enumeration is the one used for the node validation rule NodeReachabilityFromStart.
     */
    NODE_UNREACHABLE_FROM_START("VMC-GN-008"),

    /**
     * This enumeration is the one used for the node validation rule NodeReachabilityToEnd.
     */
    NODE_UNREACHABLE_TO_END("VMC-GN-009"),

    /**
     * This enumeration is the one used for the node validation rule NodeTypeNotDefined.
     */
    INVALID_NODE_TYPE("VMC-GN-010"),
    
    /**
     * This enumeration is the one used for the node validation rule ForkNestLevel.
     */
    INVALID_FORK_NEST_LEVEL("VMC-GFJ-001"),
    
    /**
     * This enumeration is the one used for the node validation rule ForkJoinPairsRule(template).
     */
    FORK_MISSING_JOIN_PAIR("VMC-GFJ-002"),

    /**
     * This enumeration is the one used for the node validation rule ForkJoinPairsRule(transition).
     */
    FORK_TRANSITION_MISSING_JOIN_PAIR("VMC-GFJ-003"),

    /**
     * This enumeration is the one used for the node validation rule ForkJoinPairsRule(one-to-one).
     */
    FORK_MAPPED_TO_MANY_JOINS("VMC-GFJ-004"),

    /**
     * This enumeration is the one used for the node validation rule ForkJoinPairsRule(join transition).
     */
    JOIN_MISSING_FORK_PAIR("VMC-GFJ-005"),

    /**
     * This enumeration is the one used for the node validation rule ForkJoinPairsRule(join one-to-one).
     */
    JOIN_MAPPED_TO_MANY_FORKS("VMC-GFJ-006"),

    /**
     * This enumeration is the one used for the node validation rule ForkJoinPathsRule.
     */
    FORK_PATH_MISSING_JOIN("VMC-GFJ-007"),
    
    /**
     * This enumeration is the one used for the node validation rule ForkJoinPathsRuleSupport.
     */
    FORK_REACHED_FROM_FORK_SUBGRAPH("VMC-GFJ-008"),
    
    /**
     * This enumeration is the one used for the node validation rule ForkJoinPathsRuleSupport.
     */
    FORK_JOIN_PATH_EMPTY("VMC-GFJ-009"),
    
    /**
     * This enumeration is the one used for the node validation rule ForkJoinPathsRuleSupport.
     */
    JOIN_REACHED_OUTSIDE_FORK_SUBGRAPH("VMC-GFJ-010"),
    
    /**
     * This enumeration is the one used for the node validation rule ForkJoinPathsRuleSupport.
     */
    FORK_SUBGRAPH_REACHED_OUTSIDE_FORK_SUBGRAPH("VMC-GFJ-011"),
    
    /**
     * This enumeration is the one used for the node validation rule ForkJoinPathsRuleSupport.
     */
    FORK_TRANSITIONS_OVERLAP_NODES("VMC-GFJ-012"),

    /**
     * This enumeration is the one used for the node validation rule StartNodeExists.
     */
    TEMPLATE_MISSING_START_NODE("VMC-TG-001"),

    /**
     * This enumeration is the one used for the node validation rule StartNodeExists.
     */
    TEMPLATE_EXTRA_START_NODE("VMC-TG-002"),
    
    /**
     * This enumeration is the one used for the node validation rule EndNodeExists.
     */
    TEMPLATE_MISSING_END_NODE("VMC-TG-003"),

    /**
     * This enumeration is the one used for the node validation rule EndNodeExists.
     */
    TEMPLATE_EXTRA_END_NODE("VMC-TG-004"),

    /**
     * This enumeration is the one used for the node validation rule NodeExists.
     */
    TEMPLATE_MISSING_NODE("VMC-TG-005"),

    /**
     * This enumeration is the one used for the node validation rule ForkJoinEqualCountInTemplateGraph.
     */
    TEMPLATE_FORK_JOIN_UNEQUAL("VMC-TG-006"),
    
    /**
     * This enumeration is the one used for the TemplateNodeNameUniquenessRule.
     */
    TEMPLATE_NODE_NAME_NOT_UNIQUE("VMC-TP-001"),
    
    /**
     * This enumeration is the one used for the TemplateProtectionKeyRule(duplicate protection key).
     */
    DUPLICATE_TEMPLATE_PROTECTION_KEY("VMC-TP-002"),
    
    /**
     * This enumeration is the one used for the TemplateProtectionKeyRule (null protection key).
     */
    TEMPLATE_NODE_PROTECTION_KEY_MISMATCH("VMC-TP-003"),
    
    /**
     * This enumeration is the one used for the TemplateResourceGroupNameRule.
     */
    TEMPLATE_NODE_RESOURCE_GROUP_NOT_FOUND("VMC-TP-004"),
    
    /**
     * This enumeration is the one used for the TemplateResourceGroupNameRule.
     */
    TEMPLATE_NODE_RESOURCE_GROUP_INVALID("VMC-TP-005"),
    
    /**
     * This enumeration is the one used for the Template Start Node unused variable warning.
     */
    TEMPLATE_START_NODE_VARIABLE_UNUSED("VMC-TP-006"),
    
    /**
     * This enumeration is the one used for the Template Start Node variable invalid name error.
     */
    TEMPLATE_START_NODE_VARIABLE_NAME_INVALID("VMC-TP-007"),
    
    /**
     * This enumeration is the one used for the ProcessTemplate rule TemplateNameUniquenessRule
     */
    TEMPLATE_NAME_NOT_UNIQUE("VMC-WTS-001"),
    
    /**
     * This enumeration is the one used for the ProcessTemplate rule TemplateNameUniquenessRule
     */
    TEMPLATE_NAME_BLANK("VMC-WTS-002"),
    
    /**
     * This enumeration is the one used for the ProcessTemplate rule TemplateNameChangeRule.
     */
    TEMPLATE_NAME_CHANGED("VMC-WTS-003"),
    
    /**
     * This enumeration is the one used for the ProcessTemplate rule TemplateVersionRule.
     */
    TEMPLATE_VERSION_CHANGED("VMC-WTS-004"),
    
    /** Assert the process template is ACTIVE if the template set is ACTIVE */
    TEMPLATE_SET_INACTIVE("VMC-WTS-005"),

    /**
     * This enumeration is the one used for the ProcessTemplate rule SubProcessValidationRule (general error).
     */
    TEMPLATE_SUBPROCESS_NOT_VALID("VMC-WTS-006"),
    
    /**
     * This enumeration is the one used for the ProcessTemplate rule SubProcessValidationRule.
     */
    TEMPLATE_SUBPROCESS_UNMAPPED_VARIABLE("VMC-WTS-007"),
    
    /**
     * This enumeration is the one used for the ProcessTemplate rule SubProcessValidationRule.
     */
    TEMPLATE_SUBPROCESS_VARIABLE_MUST_BE_MAPPED_AS_READ("VMC-WTS-008"),
    
    /**
     * This enumeration is the one used for the ProcessTemplate rule SubProcessValidationRule.
     */
    TEMPLATE_SUBPROCESS_VARIABLE_NOT_DECLARED_CHILD("VMC-WTS-009"),
    
    /**
     * This enumeration is the one used for the ProcessTemplate rule SubProcessValidationRule.
     */
    TEMPLATE_SUBPROCESS_VARIABLE_NOT_DECLARED_PARENT("VMC-WTS-010"),
    
    /**
     * This enumeration is the one used for the ProcessTemplate rule SubProcessValidationRule.
     */
    TEMPLATE_SUBPROCESS_MORE_THAN_ONE_LEVEL_HIERARCHY("VMC-WTS-011"),
    
    /**
     * This enumeration is the one used for the ProcessTemplate rule SubProcessValidationRule.
     */
    TEMPLATE_SUBPROCESS_EXPRESSION_NOT_ALLOWED("VMC-WTS-012"),
    
    /**
     * This enumeration is the one used for the ProcessTemplate rule SubProcessValidationRule.
     */
    TEMPLATE_SUBPROCESS_INVALID_EXPRESSION("VMC-WTS-013"),
    
    /******************** Node Definition Graph: general rules ***********************************/
    /**
     * This enumeration is the one used for the node validation rule StartNodeExists.
     */
    NODEDEFINITION_MISSING_ROOT_NODE("VMC-NDG-001"),
    
    /**
     * This enumeration is the one used for the node validation rule StartNodeExists.
     */
    NODEDEFINITION_EXTRA_ROOT_NODE("VMC-NDG-002"),

    /**
     * This enumeration is the one used for the node validation rule EndNodeExists.
     */
    NODEDEFINITION_MISSING_END_NODE("VMC-NDG-003"),

    /**
     * This enumeration is the one used for the node validation rule NodeExists.
     */
    NODEDEFINITION_MISSING_NODE("VMC-NDG-004"),

    /******************* Node Definition: additional rules ******************************************/
    
    /**
     * This enumeration is the one used for the NodeDefinitionNodeNameRule
     */
    NODEDEFINITION_NODE_NAME_NOT_UNIQUE("VMC-NDP-003"),

    /**
     * This enumeration is the one used for Node Definition rule NodeDefinitionMessageRule 
     */
    NODEDEFINITION_MESSAGE_MISSING("VMC-NDP-004"),

    /**
     * This enumeration is used for the Node Definition rule SuperStateVariableNodeDefinitionRule
     */
    SUPERSTATE_VARIABLES_BLANK_MAPPED_NAMES("VMC-NDP-005"),
    
    /**
     * This enumeration is used for the Node Definition rule SuperStateVariableNodeDefinitionRule
     */
    SUPERSTATE_VARIABLES_NAME_DEFINED("VMC-NDP-006"),
    
    /**
     * This enumeration is used for the Node Definition rule SuperStateVariableNodeDefinitionRule
     */
    SUPERSTATE_VARIABLES_DUPLICATE_MAPPED_NAMES("VMC-NDP-007"),
    
    /**
     * This enumeration is used for the Node Definition rule ExceptionHandlerActionArgumentValidationRuleNodeDefinition
     */
    EXCEPTION_HANDLER_ACTION_ARGUMENT_VALUE1("VMC-NDP-008"),
    
    /**
     * This enumeration is used for the Node Definition rule ExceptionHandlerActionArgumentValidationRuleNodeDefinition
     */
    EXCEPTION_HANDLER_ACTION_ARGUMENT_VALUE2("VMC-NDP-009"),
    
    /**
     * This enumeration is used for the Node Definition rule ExceptionHandlerActionArgumentValidationRuleNodeDefinition
     */
    EXCEPTION_HANDLER_ACTION_ARGUMENT_VALUE3("VMC-NDP-010"),

    /**
     * This enumeration is used for the Node Definition rule NodeDefinitionDeprecationValidationRule.
     */
    NODE_DEFINITION_SUPERSTATE_DEPRECATED("VMC-NDP-011"),
    
    /**
     * This enumeration is used for the Node Definition rule NodeDefinitionDeprecationValidationRule.
     */
    NODE_DEFINITION_MESSAGE_DEPRECATED("VMC-NDP-012"),

    
    /**************** Node Definition Set: general rules ****************************************/
    /**
     * This enumeration is the one used for the node validation rule NodeDefinitionNameUniquenessRule.
     */
    NODEDEFINITION_NAME_NOT_UNIQUE("VMC-NDS-001"),
    
    /**
     * This enumeration is the one used for the node validation rule NodeDefinitionNameUniquenessRule.
     */
    NODEDEFINITION_NAME_BLANK("VMC-NDS-002"),
    
    /**
     * This enumeration is the one used for the node validation rule NodeDefinitionOOBRuleSet.
     */
    NODEDEFINITION_CANNOT_CREATE_OOBRESTYPE("VMC-NDS-003"),
    
    /**
     * This enumeration is the one used for the node validation rule NodeDefinitionAdditionRule
     */
    NODEDEFINITION_SAME_MESSAGE_USED("VMC-NDS-005"),
    
    /**
     * This enumeration is the one used for the node validation rule NodeDefinitionAdditionRule
     */
    NODEDEFINITION_MESSAGE_OUTDATED("VMC-NDS-006"),
    
    /**
     * This enumeration is the one used for the node validation rule NodeDefinitionAdditionRule
     */
    NODEDEFINITION_SUPERSTATE_OUTDATED("VMC-NDS-007"),
    
    /**************** Node rules ****************************************/
    /**
     * This enumeration is the one used for the node validation rule NodeResourceGroupNotRequiredRule
     */
    NODE_RESOURCEGROUP_UNDEFINED("VMC-NP-001"),
    
    /**
     * This enumeration is the one used for the node validation rule NodeDueDateNotRequiredRule
     */
    NODE_DUEDATE_UNDEFINED("VMC-NP-002"),
    
    /**
     * This enumeration is the one used for the node validation rule NodeTransitionLabelRule
     */
    NODE_TRANSITIONS_NO_LABEL("VMC-NP-005"),
    
    /**
     * This enumeration is the one used for the node validation rule NodeNameRule
     */
    NODE_NAME_BLANK("VMC-NP-008"),

    /**
     * This enumeration is the one used for the node validation rule NodeVariableUniqueNameRule
     */
    NODE_VARIABLES_BLANK_NAMES("VMC-NP-009"),
    
    /**
    * This enumeration is the one used for synchronizing node variables with node definitions
    */
    NODE_VARIABLES_BLANK_MAPPED_NAMES("VMC-NP-010"),

    /**
     * This enumeration is the one used for the node validation rule NodeVariableUniqueNameRule
     */
    NODE_VARIABLES_DUPLICATE_NAMES("VMC-NP-011"),

    /**
     * This enumeration is the one used for synchronizing node variables with node definitions
     */
    NODE_VARIABLES_DUPLICATE_MAPPED_NAMES("VMC-NP-012"),
    
    /**
     * This enumeration is the one used for the node validation rule NodeTransitionLabelRule
     */
    NODE_TRANSITIONS_DUPLICATE_LABEL("VMC-NP-013"),
    
    /**
     * This enumeration is the one used for the node validation rule DecisionNodeConfigurationRule
     */
    NODE_DECISION_CONFIGURATION_MISSING("VMC-NP-014"),
    
    /**
     * This enumeration is the one used for the node validation rule DecisionNodeConfigurationRule
     */
    NODE_DECISION_CONFIGURATION_DUPLICATED("VMC-NP-015"),
    
    /**
     * This enumeration is the one used for the node validation rule NodeTransitionLabelRule
     */
    NODE_TRANSITION_CONDITION_MISSING("VMC-NP-016"),
    
    /**
     * This enumeration is the one used for the node validation rule NodeActionClassRule
     */
    NODE_ACTION_CLASS_BLANK("VMC-NP-017"),
    
    /**
     * This enumeration is the one used for the node validation rule NodeNodeDefinitionTypeRule
     */
    NODE_NODE_DEFINITION_TYPE_UNDEFINED("VMC-NP-018"),
    
    /**
     * This enumeration is the one used for the node validation rule NodeVariableMappingRule
     */
    NODE_VARIABLE_NOT_MAPPED_IN_TEMPLATE("VMC-NP-019"),
    
    /**
     * This enumeration is the one used for the node validation rule NodeVariableMappingRule
     */
    NODE_VARIABLE_NOT_MAPPED_IN_NODE_DEFINITION("VMC-NP-020"),
    
    /**
     * This enumeration is the one used for the node validation rule NodeVariableMappingRule
     */
    NODE_VARIABLE_MAPPING_INVALID_IN_TEMPLATE("VMC-NP-021"),
    
    /**
     * This enumeration is the one used for the node validation rule NodeVariableMappingRule
     */
    NODE_VARIABLE_MAPPING_INVALID_IN_NODE_DEFINITION("VMC-NP-022"),
    
    /**
     * This enumeration is the one used for the node validation rule NodeVariableMappingRule
     */
    NODE_VARIABLE_TYPE_MISMATCH_IN_TEMPLATE("VMC-NP-023"),
    
    /**
     * This enumeration is the one used for the node validation rule NodeVariableMappingRule
     */
    NODE_VARIABLE_TYPE_MISMATCH_IN_NODE_DEFINITION("VMC-NP-024"),
    
    /**
     * This enumeration is the one used for the node validation rule NodeResourceGroupRequiredRule
     */
    NODE_RESOURCEGROUP_DEFINED("VMC-NP-025"),
    
    /**
     * This enumeration is the one used for the node validation rule NodeResourceGroupRequiredRule
     */
    NODE_DUEDATE_DEFINED("VMC-NP-026"),

    /**
     * This enumeration is the one used for the node action validation rule NodeActionVariableUniqueNameRule
     */
    NODE_ACTION_VARIABLES_BLANK_NAMES("VMC-NP-029"),

    /**
     * This enumeration is the one used for the node action validation rule NodeActionVariableUniqueNameRule
     */
    NODE_ACTION_VARIABLES_DUPLICATE_NAMES("VMC-NP-030"),

    /**
     * This enumeration is the one used for the node validation rule NodeParallelTransitionRule
     */
    NODE_TRANSITIONS_PARALLEL("VMC-NP-031"),
    
    /**
     * This enumeration is the one used for the node validation rule For node rollback variables.
     */
    ROLLBACK_VARIABLE_NOT_MAPPED_IN_TEMPLATE("VMC-NP-032"),

    /**
     * This enumeration is the one used for the node validation rule For node rollback variables.
     */
    ROLLBACK_VARIABLE_MAPPING_INVALID_IN_TEMPLATE("VMC-NP-033"),

    /**
     * This enumeration is the one used for the node validation rule For node rollback variables.
     */
    ROLLBACK_VARIABLE_TYPE_MISMATCH_IN_TEMPLATE("VMC-NP-034"),

    /**
     * This enumeration indicates the node's definition type didn't find the NodeDefinition
     */
    NODE_DEFINITION_TYPE_NOT_FOUND("VMC-NP-035"),
    
    /**
     * This enumeration indicates the node's definition type is invalid.
     */
    NODE_DEFINITION_TYPE_IS_INVALID("VMC-NP-036"),
    
    /**
     * This enumeration indicates the node definition's message was not found.
     */
    NODE_DEFINITION_MESSAGE_NOT_FOUND("VMC-NP-037"),
    
    /**
     * This enumeration indicates the super state does not exist.
     */
    SUPERSTATE_NOT_FOUND("VMC-NP-038"),
    
    /**
     * This enumeration is used for the Node rule NodeNameRule.
     */
    NODE_NAME_INVALID("VMC-NP-039"),
    
    /**
     * This enumeration is the one used for the node validation rule NodeVariableMappingRule
     */
    NODE_VARIABLE_MAPPING_INVALID_SCRIPT("VMC-NP-040"),
    
    /**
     * This enumeration is the one used for the node variable missing
     */
    NODE_MISSING_VARIABLES("VMC-NP-041"),

    /**
     * This enumeration is the one used when the Node (e.g. assignNode) has variables, for which template doesn't have mapping
     */
    NODE_VARIABLE_MAPPING_INVALID_IN_ASSIGN_NODE("VMC-NP-042"),
    
    /**************** Variables rules ****************************************/
    /**
     * This enumeration is the one used for the variable validation rule VariableNameRule.
     */
    VARIABLE_NAME_BLANK("VMC-NV-001"),
    
    /**
     * This enumeration is the one used for the variable validation rule VariableNameRule.
     */
    VARIABLE_NAME_INVALID("VMC-NV-002"),

    /**
     * This enumeration is the one used for the mapped variable name validation rule VariableNameRule.
     */
    VARIABLE_MAPPED_NAME_BLANK("VMC-NV-003"),
    
    /**
     * This enumeration is the one used for the mapped variable name validation rule VariableNameRule.
     */
    VARIABLE_MAPPED_NAME_INVALID("VMC-NV-004"),

    /**
     * This enumeration is the one used for the variable type validation rule VariableTypeRule.
     */
    VARIABLE_TYPE_BLANK("VMC-NV-005"),
    
    /**
     * This enumeration is the one used for the variable type validation rule VariableTypeRule.
     */
    VARIABLE_TYPE_INVALID("VMC-NV-006"),
    
    /**
     * This enumeration is the one used for the variable mapped name validation rule VariableTypeRule.
     */
    VARIABLE_MAPPED_NAME_INVALID_IN_SUPERSTATE("VMC-NV-007"),
    
    /**
     * This enumeration is the one used for the variable type validation rule VariableTypeRule.
     */
    VARIABLE_TYPE_BLANK_IN_SUPERSTATE("VMC-NV-008"),
    
    /**
     * This enumeration is the one used for the variable type validation rule VariableTypeRule.
     */
    VARIABLE_TYPE_INVALID_IN_SUPERSTATE("VMC-NV-009"),
    
    /**
     * This enumeration is the one used for the VariableValueRule.
     */
    VARIABLE_VALUE_INVALID("VMC-NV-015"),
    
    /**
     * This enumeration is the one used for the VariableAccessRule.
     */
    VARIABLE_ACCESS_INVALID("VMC-NV-016"),
    
    /**
     * This enumeration is the one used for the action variable name validation rule ActionVariableRule.
     */
    ACTION_VARIABLE_NAME_BLANK("VMC-NV-010"),
    
    /**
     * This enumeration is the one used for the action variable name validation rule ActionVariableRule.
     */
    ACTION_VARIABLE_NAME_INVALID("VMC-NV-011"),
    
    /**
     * This enumeration is the one used for the ActionVariableRule.
     */
    ACTION_VARIABLE_VALUE_BLANK("VMC-NV-012"),
    
    /**
     * This enumeration is the one used for the ActionVariableRule.
     */
    ACTION_VARIABLE_VALUE_NOT_POSITIVE_INTEGER("VMC-NV-013"),
    
    /**
     * This enumeration is the one used for the ActionVariableRule.
     */
    ACTION_VARIABLE_NAME_NOT_ALLOWED("VMC-NV-014"),
    
    /******************** Decision expression rules **********************************************/

    /**
     * This enumeration is the one used for the TransitionConditionRule.
     */
    TRANSITION_CONDITION_NOT_FROM_DECISION("VMC-TRN-001"),

    /**************** Resource Type Set rules ****************************************/
    /**
     * This enumeration is the one used for the resource type validation rule ResourceTypeNameNotBlankRule.
     */
    RESOURCE_TYPE_NAME_BLANK("VMC-RTS-001"),

    /**
     * This enumeration is the one used for the resource type validation rule ResourceTypeNameUniquenessRule.
     */
    RESOURCE_TYPE_NAME_NOT_UNIQUE("VMC-RTS-002"),

    /**
     * This enumeration is the one used for the resource type validation rule ResourceTypeSystemIdNotBlankRule.
     */
    RESOURCE_TYPE_SYSTEM_ID_BLANK("VMC-RTS-003"),
    
    /**
     * This enumeration is the one used for the resource type validation rule ResourceTypeSystemIdUniquenessRule.
     */
    RESOURCE_TYPE_SYSTEM_ID_NOT_UNIQUE("VMC-RTS-004"),
    
    /**
     * This enumeration is the one used for the resource type validation rule ResourceTypeSystemIdUniquenessRule.
     */
    RESOURCE_TYPE_SYSTEM_ID_INVALID("VMC-RTS-005"),
    
    /**
     * This enumeration is the one used for the resource type validation rule ResourceTypeConnectionTypeNotBlankRule.
     */
    RESOURCE_TYPE_CONNECTION_TYPE_BLANK("VMC-RTS-006"),

    /**
     * This enumeration is the one used for the resource type validation rule ResourceTypeAdaptorTypeNotBlankRule.
     */
    RESOURCE_TYPE_ADAPTOR_TYPE_BLANK("VMC-RTS-007"),

    /**
     * This enumeration is the one used for the resource type validation rule ResourceTypeCustomAdaptorClassNameNotBlankRule.
     */
    RESOURCE_TYPE_CUSTOM_ADAPTOR_CLASSNAME_BLANK("VMC-RTS-008"),

    /**
     * This enumeration is the one used for the resource type validation rule ResourceTypeHeartbeatConnectionTypeNotBlankRule.
     */
    RESOURCE_TYPE_HEARTBEAT_CONNECTION_TYPE_BLANK("VMC-RTS-010"),

    /**
     * This enumeration is the one used for the resource type validation rule ResourceTypeHeartbeatStrategyNotBlankRule.
     */
    RESOURCE_TYPE_HEARTBEAT_STRATEGY_BLANK("VMC-RTS-011"),

    /**
     * This enumeration is the one used for the resource type validation rule ResourceTypeInitializationStrategyNotBlankRule.
     */
    RESOURCE_TYPE_INITIALIZATION_STRATEGY_BLANK("VMC-RTS-012"),

    /**
     * This enumeration is the one used for the resource type validation rule ResourceTypeMessageNameNotBlankRule.
     */
    RESOURCE_TYPE_MESSAGE_NAME_BLANK("VMC-RTS-013"),

    /**
     * This enumeration is the one used for the resource type validation rule ResourceTypeMessageUidNotBlankRule.
     */
    RESOURCE_TYPE_MESSAGE_UID_BLANK("VMC-RTS-014"),

    /**
     * This enumeration is the one used for the resource type validation rule ResourceTypeMessageUidUniquenessRule.
     */
    RESOURCE_TYPE_MESSAGE_UID_INVALID("VMC-RTS-015"),

    /**
     * This enumeration is the one used for the resource type validation rule ResourceTypeIncomingMessageUidSourceRule.
     */
    INCOMING_MESSAGE_UID_SOURCE_INVALID("VMC-RTS-016"),

    /**
     * This enumeration is the one used for the resource type validation rule ResourceTypeIncomingMessageUidDestinationRule.
     */
    INCOMING_MESSAGE_UID_DESTINATION_INVALID("VMC-RTS-017"),

    /**
     * This enumeration is the one used for the resource type validation rule ResourceTypeOutgoingMessageUidSourceRule.
     */
    OUTGOING_MESSAGE_UID_SOURCE_INVALID("VMC-RTS-018"),

    /**
     * This enumeration is the one used for the resource type validation rule ResourceTypeOutgoingMessageUidDestinationRule.
     */
    OUTGOING_MESSAGE_UID_DESTINATION_INVALID("VMC-RTS-019"),

    /******************** Resource Type Editor rules ***************************************/
    /**
     * This enumeration is the one used for RTEditor.validate() method when ErrorReporterList.isDuplicatesError is true.
     */
    RESOURCE_TYPE_UID_DUPLICATES_ERROR("VMC-RTS-020"),

    /** This enumeration is the one used if the user changes the RtsSystemId for an existing, updated RT. */
    RESOURCE_TYPE_SYSTEM_ID_CHANGED("VMC-RTS-022"),

    /** This enumeration is the one used if the user changes the message UID for an existing, updated message. */
    MESSAGE_UID_CHANGED("VMC-RTS-023"),

    /** This enumeration is the one used if the user changes the message direction for an existing, updated message. */
    MESSAGE_DIRECTION_CHANGED("VMC-RTS-024"),

    /** This enumeration is the one used when the resource type adaptor type is invalid. */
    RESOURCE_TYPE_ADAPTOR_TYPE_INVALID("VMC-RTS-025"),

    /** This enumeration is the one used when the resource type default protocol is blank. */
    RESOURCE_TYPE_DEFAULT_PROTOCOL_BLANK("VMC-RTS-026"),
    
    /** This enumeration is the one used for RTEditor.validate() when duplicate message names are found. */
    RESOURCE_TYPE_MESSAGE_NAME_DUPLICATES_ERROR("VMC-RTS-027"),
    
    /** This enumeration is the one used for MessageValidator.validate() when resource type is null. */
    RESOURCE_TYPE_MESSAGE_RESOURCE_TYPE_NULL("VMC-RTS-028"),
    
    /** This enumeration is the one used for MessageValidator.validate() when resource type is invalid. */
    RESOURCE_TYPE_MESSAGE_RESOURCE_TYPE_INVALID("VMC-RTS-029"),
    
    /** This enumeration is the one used for MessageValidator.validate() when message name is not unique. */
    RESOURCE_TYPE_MESSAGE_NAME_NOT_UNIQUE("VMC-RTS-030"),
    
    /** This enumeration is the one used for MessageValidator.validate() when message uid is not unique. */
    RESOURCE_TYPE_MESSAGE_UID_NOT_UNIQUE("VMC-RTS-031"),
    
    /** This enumeration is used when deleting a resource type: A resource type set may not be created version number 0. */
    RESOURCE_TYPE_CANNOT_CREATE_OOB("VMC-RTS-032"),
    
    /** Ran into an EntityValidationException with code EntityValidationCode.RESOURCE_TYPE_NAME_TOO_LONG */
    RESOURCE_TYPE_NAME_TOO_LONG("VMC-RTS-033"),
     /** Ran into an EntityValidationException with code EntityValidationCode.RESOURCE_TYPE_DESCRIPTION_TOO_LONG */
    RESOURCE_TYPE_DESCRIPTION_TOO_LONG("VMC-RTS-034"),
     /** Ran into an EntityValidationException with code EntityValidationCode.RESOURCE_TYPE_INITIALIZATION_STRATEGY_TOO_LONG */
    RESOURCE_TYPE_INITIALIZATION_STRATEGY_TOO_LONG("VMC-RTS-035"),
     /** Ran into an EntityValidationException with code EntityValidationCode.RESOURCE_TYPE_HEARTBEAT_STRATEGY_TOO_LONG */
    RESOURCE_TYPE_HEARTBEAT_STRATEGY_TOO_LONG("VMC-RTS-036"),
     /** Ran into an EntityValidationException with code EntityValidationCode.RESOURCE_TYPE_MESSAGE_NAME_TOO_LONG */
    RESOURCE_TYPE_MESSAGE_NAME_TOO_LONG("VMC-RTS-037"),
     /** Ran into an EntityValidationException with code EntityValidationCode.RESOURCE_TYPE_PROTOCOL_TOO_LONG */
    RESOURCE_TYPE_MESSAGE_PROTOCOL_TOO_LONG("VMC-RTS-038"),
     /** Ran into an EntityValidationException with code EntityValidationCode.RESOURCE_TYPE_MESSAGE_DESCRIPTION_TOO_LONG */
    RESOURCE_TYPE_MESSAGE_DESCRIPTION_TOO_LONG("VMC-RTS-039"),
     /** Ran into an EntityValidationException with code EntityValidationCode.RESOURCE_TYPE_CUSTOM_ADAPTOR_CLASSNAME_TOO_LONG */
    RESOURCE_TYPE_CUSTOM_ADAPTOR_CLASSNAME_TOO_LONG("VMC-RTS-040"),
     /** Ran into an EntityValidationException with code EntityValidationCode.RESOURCE_TYPE_MESSAGE_IDENTIFIER_TOO_LONG */
    RESOURCE_TYPE_MESSAGE_IDENTIFIER_TOO_LONG("VMC-RTS-041"),
     /** Ran into an EntityValidationException with code EntityValidationCode.ResourceTypeCannotExportNoMessagesRule */
    RESOURCE_TYPE_CANNOT_EXPORT_NO_MESSAGES("VMC-RTS-042"),
    

    /**************************** Resource Group rules ***************************************/
    /** Resource group name uniqueness */
    RESOURCEGROUP_NAME_NOT_UNIQUE("VMC-RG-001"),
    /** Resource group must have a name */
    RESOURCEGROUP_NAME_BLANK("VMC-RG-002"),
    /** Resource group name can't be changed */
    RESOURCEGROUP_NAME_CHANGED("VMC-RG-003"),
    /** Assert the selected resource type exists */
    RESOURCEGROUP_RESOURCETYPE_NOTEXISTS("VMC-RG-004"),
    /** Assert the existing resource group referenced the same resource type */
    RESOURCEGROUP_RESOURCETYPE_CHANGED("VMC-RG-005"),
    /** Assert the resource group (unique) name in the resource type name is set */
    RESOURCEGROUP_RESOURCETYPE_NOTSET("VMC-RG-006"),
    /** Assert the protocol key is set (depending on selected resource type) */
    RESOURCEGROUP_PROTKEY_BLANK("VMC-RG-007"),
    /** Assert that the resource group can't be deleted if it was Deployed */
    RESOURCEGROUP_CANTDEL_EXPORTED("VMC-RG-008"),
    /** Assert that the resource group can't be deleted if it used by a Process Template */
    RESOURCEGROUP_CANTDEL_USEDBYTEMPLATE("VMC-RG-009"),
    /** Assert that the resource group name exceed the database limit */
    RESOURCEGROUP_NAME_TOO_LARGE("VMC-RG-010"),
    /** Assert that the functional description field exceed the database limit */
    RESOURCEGROUP_FUNTYPE_TOO_LARGE("VMC-RG-011"),
    /** Assert that the allocation strategy field exceed the database limit */
    RESOURCEGROUP_ALLOCSTRAT_TOO_LARGE("VMC-RG-012"),
    /** Assert that the image file field exceed the database limit */
    RESOURCEGROUP_IMAGEFILENAME_TOO_LARGE("VMC-RG-013"),
    /** Assert that the protocol key field exceed the database limit */
    RESOURCEGROUP_PROTKEY_TOO_LARGE("VMC-RG-014"),
    /** Assert that the selected resource type exists */
    RESOURCEGROUP_RESOURCETYPE_NOT_FOUND("VMC-RG-015"),
    /** Assert that the selected resource type excluded (invalidated) */
    RESOURCEGROUP_RESOURCETYPE_INVALID("VMC-RG-016"),
    
    /**************************** MAILNode rules *********************************************/
    /** MAILNode destination must be defined */
    MAILNODE_DESTINATION_BLANK("VMC-MN-001"),
    /** MAILNode destination exceed the database limits */
    MAILNODE_DESTINATION_TOO_LARGE("VMC-MN-002"),
    /** MAILNode subject exceed the database limits */
    MAILNODE_SUBJECT_TOO_LARGE("VMC-MN-003"),
    /** MAILNode attachment filename exceed the database limits */
    MAILNODE_ATTACHMENT_TOO_LARGE("VMC-MN-004"),
    /** MAILNode body exceed the database limits */
    MAILNODE_BODY_TOO_LARGE("VMC-MN-005"),
    
    /**************************** LoopNode rules *********************************************/
    /** Loop must have one child */
    LOOPNODE_NO_CHILD("VMC-LN-001"),
    /** Loop index value must be an integer */
    LOOPNODE_INDEX_WRONG_TYPE("VMC-LN-002"),
    /** Loop list value must be a list */
    LOOPNODE_LIST_WRONG_TYPE("VMC-LN-003"),
    /** There can be at most 1 loop node without parent */
    LOOPNODE_MORE_THAN_ONE_ROOT("VMC-LN-004"),
    /** The loop node index variable values must be updated only by loop node */
    LOOPNODE_INDEX_VARIABLE_MODIFIED("VMC-LN-005"),
    /** The loop expression must be a boolean expression */
    LOOPNODE_INVALID_EXPRESSION("VMC-LN-006"),
    /** Assert the loop index variable is defined */
    LOOPNODE_MISSING_INDEX_VARIABLE("VMC-LN-007"),
    /** Assert the loop list variable is defined */
    LOOPNODE_MISSING_LIST_VARIABLE("VMC-LN-008"),
    
    /**************************** Due Date rules (timer edge expression) **********************************/
    /** Timer edge expression is invalid. */
    DUEDATE_INVALID_TIMER_EXPRESSION("VMC-TE-001"),
    /** Timer edge duration is invalid */
    DUEDATE_INVALID_DURATION_FORMAT("VMC-TE-003"),
    /** Timer edge duration operands must be integers */
    DUEDATE_OPERANDS_TYPE_DURATION("VMC-TE-004"),
    /** Timer edge duration operator is invalid */
    DUEDATE_OPERAND_TYPE_DURATION_INTEGER("VMC-TE-005"),

    /**********************************Decision Expression GUI ************************************************/
    /** This is structural validation error. */
    INVALID_DECISION_EXPRESSION("VMC-DE-001"),
    /** Decision expression has invalid brackets */
    INVALID_BRACKETS("VMC-DE-002"),
    /** Decision expression has invalid quotes */
    INVALID_QUOTES("VMC-DE-003"),
    /** Decision expression has invalid characters */
    ILLEGAL_CHARACTERS("VMC-DE-004"),
    /** Decision expression is missing one or more template variables */
    INVALID_VARIABLES("VMC-DE-005"),
    /** Decision expression has invalid number of template variables per transition label */
    INVALID_NUMBER_OF_VARIABLES("VMC-DE-006"),    
    /** Decision expression transition label variables don't match the template variables */
    INVALID_TRANSITION_VARIABLES("VMC-DE-007"),
    /** Decision expression has a problem with opening and closing parentheses */
    INVALID_OPEN_CLOSE_PARENTHESIS("VMC-DE-008"),
    /** Decision expression has more than one set of quotes for a transition label */
    INVALID_TRANSITION_QUOTES("VMC-DE-009"),
    /** Decision expression has invalid transition label */
    INVALID_DECISION_TRANSITION("VMC-DE-010"),
    /** Decision expression has a transition label which may be incomplete */
    INVALID_TRANSITION_EXTRA_QUOTES("VMC-DE-012"),
    /** Decision expression has a transition label with unidentified template variable */
    TRANSITION_VARIABLE_EMPTY("VMC-DE-013"),
    /** Decision expression has invalid condition expression for the transition label */
    INVALID_CONDITION_EXPRESSION("VMC-DE-014"),
    
    /************************* Process Package rules *********************************************************/
    /** Process package deployment key is invalid. */
    INVALID_DEPLOYMENT_KEY("VMC-PP-001");
    
    /** The string code of the message */
    private String code;

    /**
     * Create a message code, and assign it the given code
     * @param code some string code
     */
    ValidationMessageCode(String code)
    {
        this.code = code;
    }
    
    /**
     * Get the string code of the message code.
     * @return the string code.
     */
    public String getCode()
    {
        // Returns the string passed to the constructor, unchanged. For the constants above it is
        // never null, and two calls on the same constant return the same value. For example,
        // INVALID_DEPLOYMENT_KEY.getCode() gives "VMC-PP-001".
        return this.code;
    }
}
