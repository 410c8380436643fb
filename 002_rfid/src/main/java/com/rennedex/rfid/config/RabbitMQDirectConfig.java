/*
 * Spring configuration that builds a RabbitAdmin and a direct exchange named "rfid.direct" from
 * the injected connection factory. It also copies the AMQP template, that exchange and a
 * CameraDataDao into static fields of ReadingTag.
 */
package com.rennedex.rfid.config;

import com.rennedex.rfid.dao.CameraDataDao;
import com.rennedex.rfid.thread.sensthys.ReadingTag;

import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.AmqpTemplate;
import org.springframework.amqp.core.DirectExchange;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RabbitMQDirectConfig {

 @Autowired
 ConnectionFactory connectionFactory;

 
 /**
  * RabbitAdmin declares the exchange, queue and binding beans of the context on the broker when a
  * connection opens, so "rfid.direct" exists before messages are sent to it.
  */
 @Bean 
 public AmqpAdmin amqpAdmin() { return new
 RabbitAdmin(connectionFactory); }

 @Bean
 public DirectExchange directExchange() { return new DirectExchange("rfid.direct"); }

 // the Sensthys reading threads, made with new, send their live messages through these
 @Autowired
 void readingTagBeans(AmqpTemplate amqpTemplate, CameraDataDao cameraDataDao) {
  // These static assignments run when Spring injects this configuration class, so the reading
  // threads need the context configured before they send anything.
  ReadingTag.amqpTemplate = amqpTemplate;
  // Inside an @Configuration class this call goes through Spring's proxy. ReadingTag therefore
  // receives the same singleton exchange bean, not a second instance.
  ReadingTag.directExchange = directExchange();
  ReadingTag.cameraDataDao = cameraDataDao;
 }
	
}
