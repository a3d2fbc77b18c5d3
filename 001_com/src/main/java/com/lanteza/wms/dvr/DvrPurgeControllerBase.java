package com.lanteza.wms.dvr;

public abstract class DvrPurgeControllerBase implements IDvrPurgeController
{
}
