package com.belnonex.iflow.dmsadapter.impl;

/**
 * The DMS adapter environment as the implementation classes name it; it shares the static fields
 * of com.belnonex.iflow.dmsadapter.Env.
 */
public class Env extends com.belnonex.iflow.dmsadapter.Env
{
}
