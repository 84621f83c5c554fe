/* Stand-in for the platform's RabbitMQ service: a Spring context (child of the caller's) that holds a
 * connection factory to the local broker, a RabbitTemplate, a RabbitAdmin that declares what the
 * given configuration classes declare, and the @RabbitListener infrastructure. Broker settings come
 * from the setting group "com.ericsson.cms.rabbitmq" (host, port, username, password, virtualHost;
 * default localhost:5672 guest/guest). */
package com.ericsson.cms.neptune.rabbitmq.service;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.Map;

import org.springframework.amqp.rabbit.annotation.EnableRabbit;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.support.converter.Jackson2JsonMessageConverter;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

public class RabbitMQService {

    public static final String SETTINGS_GROUP = "com.ericsson.cms.rabbitmq";

    private final ApplicationContext parent;
    private final Class<?>[] configurations;
    private AnnotationConfigApplicationContext context;

    public RabbitMQService(ApplicationContext parent, Class<?>[] configurations) {
        this.parent = parent;
        this.configurations = configurations;
    }

    public synchronized void start() {
        if (context != null) {
            return;
        }
        AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext();
        ctx.setParent(parent);
        ctx.register(BrokerConfiguration.class);
        ctx.register(configurations);
        ctx.refresh();
        context = ctx;
    }

    public synchronized void stop() {
        if (context != null) {
            context.close();
            context = null;
        }
    }

    public synchronized RabbitTemplate getRabbitTemplate() {
        if (context == null) {
            throw new IllegalStateException("RabbitMQ service is not started");
        }
        return context.getBean(RabbitTemplate.class);
    }

    public synchronized ApplicationContext getApplicationContext() {
        return context;
    }

    @Configuration
    @EnableRabbit
    public static class BrokerConfiguration {

        @Bean
        public CachingConnectionFactory connectionFactory(ObjectProvider<RabbitMQServiceArguments> arguments) {
            IConfigurationService settings = InjectionUtil.injectInstance("cms/ConfigurationService/local",
                    IConfigurationService.class);
            Map<String, String> props = settings.getProperties(SETTINGS_GROUP);
            CachingConnectionFactory factory = new CachingConnectionFactory(props.getOrDefault("host", "localhost"),
                    Integer.parseInt(props.getOrDefault("port", "5672")));
            factory.setUsername(props.getOrDefault("username", "guest"));
            factory.setPassword(props.getOrDefault("password", "guest"));
            factory.setVirtualHost(props.getOrDefault("virtualHost", "/"));
            factory.setPublisherConfirmType(CachingConnectionFactory.ConfirmType.SIMPLE);
            RabbitMQServiceArguments args = arguments.getIfAvailable();
            if (args != null && args.getConnectionName() != null) {
                String name = args.getConnectionName();
                factory.setConnectionNameStrategy(f -> name);
            }
            return factory;
        }

        @Bean
        public RabbitTemplate rabbitTemplate(ConnectionFactory connectionFactory) {
            RabbitTemplate template = new RabbitTemplate(connectionFactory);
            template.setMessageConverter(new Jackson2JsonMessageConverter());
            return template;
        }

        @Bean
        public RabbitAdmin rabbitAdmin(ConnectionFactory connectionFactory) {
            return new RabbitAdmin(connectionFactory);
        }
    }
}
