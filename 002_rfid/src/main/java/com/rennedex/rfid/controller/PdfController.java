/*
 * Serves a PDF bundled on the classpath at a fixed URL under /resources. If reading it fails, the
 * error message is logged and the response is still status 200 with a PDF content type, but the
 * body is a fixed six-byte array.
 */
package com.rennedex.rfid.controller;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class PdfController {
    private static final Logger LOGGER = LoggerFactory.getLogger(PdfController.class);

    @RequestMapping(value="/resources/sens.pdf", method = RequestMethod.GET)
    public ResponseEntity<byte[]> RennedexELU(HttpServletRequest request) throws IOException {

        try{
            LOGGER.info("Called  PDF READER CLASS ");
            // Loaded from the classpath root, so the file must be packaged with the application,
            // and the whole file is read into memory.
            ClassPathResource classPathResource = new ClassPathResource("sensterms.pdf");
            byte[] bytes = FileCopyUtils.copyToByteArray(classPathResource.getInputStream());

            return ResponseEntity
                    .ok()
                    .contentType(MediaType.APPLICATION_PDF)
                    .body(bytes);
        }catch(Exception e) {
            LOGGER.info("30 PDF Controller: "+e.getMessage());
        }

        // Reached only after the read failed; callers cannot detect the failure from the status
        // code.
        byte[] the_bytes = new byte[6];

        the_bytes[0] = 10;
        the_bytes[1] = 2;
        the_bytes[2] = 15;
        the_bytes[3] = -1;
        the_bytes[4] = -1;
        the_bytes[5] = -1;

        return ResponseEntity
                .ok()
                .contentType(MediaType.APPLICATION_PDF)
                .body(the_bytes);


    }
}
