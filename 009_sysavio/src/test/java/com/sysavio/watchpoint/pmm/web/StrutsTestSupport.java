package com.sysavio.watchpoint.pmm.web;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.security.Principal;

import org.apache.struts.action.ActionServlet;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

import com.sysavio.watchpoint.pmm.boot.auth.Activator;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.CacheService;

/**
 * Runs requests through the web application's own ActionServlet, struts-config.xml and validation files, with
 * the shipped product settings (auth.xml, table and page configuration) and the credentials service started by its
 * activator. Forwards are recorded, not rendered.
 */
public abstract class StrutsTestSupport {

	protected static final File WEBAPP = new File(System.getProperty("basedir", "."), "../../009_sysavio/src/main/webapp");
	private static final File PRODUCT = new File(WEBAPP, "../resources/product");

	protected static ActionServlet servlet;
	protected static MockServletContext context;
	private static Activator credentials;

	@BeforeClass
	public static void startServlet() throws Exception {
		System.setProperty("com.sysavio.cms.product.dir", PRODUCT.getCanonicalPath());
		credentials = new Activator();
		credentials.start();
		context = new MockServletContext("file:" + WEBAPP.getCanonicalPath(), new DefaultResourceLoader());
		context.setContextPath("/pmm");
		MockServletConfig config = new MockServletConfig(context, "action");
		config.addInitParameter("config", "/WEB-INF/struts-config.xml");
		servlet = new ActionServlet();
		servlet.init(config);
	}

	@AfterClass
	public static void stopServlet() {
		servlet.destroy();
		credentials.stop();
	}

	/** A request of the signed-in user (null: nobody signed in) for an action path such as "/calremex.do". */
	protected static MockHttpServletRequest request(final String user, String action, String query) {
		MockHttpServletRequest request = new MockHttpServletRequest(context, "GET", "/pmm" + action);
		request.setContextPath("/pmm");
		request.setServletPath(action);
		if (query != null) {
			request.setQueryString(query);
			for (String pair : query.split("&")) {
				String[] nameValue = pair.split("=", 2);
				request.addParameter(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
			}
		}
		if (user != null) {
			request.setUserPrincipal(new Principal() {
				public String getName() {
					return user;
				}
			});
		}
		return request;
	}

	/** Registers under the type's name a stand-in service of the type that answers each call with the handler. */
	protected static void register(Class<?> type, InvocationHandler answers) {
		register(type.getName(), type, answers);
	}

	protected static void register(String name, Class<?> type, InvocationHandler answers) {
		ServiceRegistry.getDefault().register(name, (Service) Proxy.newProxyInstance(StrutsTestSupport.class.getClassLoader(),
				new Class<?>[] { type, Service.class }, answers));
	}

	protected static Partner partner(long id, String name, PartnerType type) {
		Partner partner = new Partner(id);
		partner.setName(name);
		partner.setType(type);
		return partner;
	}

	/** Registers the pages' container cache, holding each partner under the context id ten times its id. */
	protected static void registerContainers(Partner... partners) {
		CacheService<IContainer> containers = new CacheService<IContainer>("Container Cache", 10);
		for (Partner partner : partners) {
			containers.add(partner.getId() * 10, partner);
		}
		ServiceRegistry.getDefault().register("Container Cache", containers);
	}

	protected static MockHttpServletResponse run(MockHttpServletRequest request) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return response;
	}
}
