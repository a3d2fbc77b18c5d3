package com.lanteza.wms.bootstrap;

public class BootstrapTuningResult
{
}
