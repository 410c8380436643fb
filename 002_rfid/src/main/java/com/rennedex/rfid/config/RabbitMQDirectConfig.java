package com.rennedex.rfid.config;

import org.springframework.amqp.core.AmqpAdmin;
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

 
 @Bean 
 public AmqpAdmin amqpAdmin() { return new
 RabbitAdmin(connectionFactory); }

 @Bean
 public DirectExchange directExchange() { return new DirectExchange("rfid.direct"); }
	
}
