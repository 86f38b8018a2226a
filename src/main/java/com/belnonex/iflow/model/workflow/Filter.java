package com.belnonex.iflow.model.workflow;

/**
 * The selection a list specification was built for; the list only keeps it.
 */
public interface Filter {
}
