package com.sysavio.content.contentclass.service;

import com.sysavio.workflow.core.service.Service;

import java.util.Map;

/**
 * The content classes a user may choose, by id with their names.
 */
public interface IContentClassOptionsProvider extends Service {

    Map<Long, String> getContentClasses(String userName);
}
