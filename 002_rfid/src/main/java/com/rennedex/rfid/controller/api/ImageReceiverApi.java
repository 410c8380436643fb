/*
 * Receives multipart image uploads with an optional label and confidence. uploadFileMulti checks
 * that at least one part has a file name. saveUploadedFiles then writes each non-empty part into
 * the palletImages folder under the working directory. The joined saved paths are stored, with the
 * label and confidence, as one ImageApi record.
 */
package com.rennedex.rfid.controller.api;

import com.rennedex.rfid.dao.ImageAPIDao;
import com.rennedex.rfid.domain.ImageApi;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/handheldapi/multilabels/**")
public class ImageReceiverApi {

	@Autowired
	ImageAPIDao imageDao;

	private static final Logger LOGGER = LoggerFactory.getLogger(ImageReceiverApi.class);
	private static String UPLOADED_FOLDER = "./palletImages/";

	@RequestMapping(method = RequestMethod.POST)
	public ResponseEntity<?> uploadFileMulti(@RequestParam(value = "label",required = false) String label, @RequestParam(value = "confidence",required = false) String confidence,
			@RequestParam("files") MultipartFile[] uploadfiles) {
		LOGGER.info(" Called Multipart Code. ");

		// Get file name
		String uploadedFileName = Arrays.stream(uploadfiles).map(x -> x.getOriginalFilename())
				.filter(x -> !StringUtils.isEmpty(x)).collect(Collectors.joining(" , "));

		// Only the names are checked, so a request whose parts all lack names gets status 200 with
		// a prompt, not an error status.
		if (StringUtils.isEmpty(uploadedFileName)) {
			LOGGER.info("No FILE...");
			return new ResponseEntity<String>("please select a file!", HttpStatus.OK);
		}

		// An IOException while writing, including one from a missing upload folder, gives 400. A
		// failed record save gives 500 after the files are already on disk.
		try {
			String files_path = saveUploadedFiles(Arrays.asList(uploadfiles));
			LOGGER.info(" IMAGES SAVED ");
			try {
				ImageApi img = new ImageApi();
				img.setLabel(label);
				img.setConfidence(confidence);
				img.setPath(files_path);
				imageDao.save(img);
			} catch (Exception e) {
				LOGGER.info(" IMAGE RECORD NOT SAVED: " + e.getMessage());
				return new ResponseEntity<HttpStatus>(HttpStatus.INTERNAL_SERVER_ERROR);
			}

		} catch (IOException e) {
			LOGGER.info(" BAD REQUEST ");
			return new ResponseEntity<HttpStatus>(HttpStatus.BAD_REQUEST);

		}
		LOGGER.info(" Exit Multipart Code. ");
		return new ResponseEntity<String>("Successfully uploaded - " + uploadedFileName, HttpStatus.OK);

	}

	// save file
	private String saveUploadedFiles(List<MultipartFile> files) throws IOException {
		String files_path = "";
		// Builds a comma-terminated list: for parts a.jpg and b.jpg it returns
		// "./palletImages/a.jpg,./palletImages/b.jpg,". Empty parts are skipped, so it can return
		// an empty string while the caller still saves a record.
		for (MultipartFile file : files) {

			if (file.isEmpty()) {
				LOGGER.info("Image File is Empty .... ");
				continue;
			}

			byte[] bytes = file.getBytes();
			// keep only the last path segment so the client cannot write outside the upload folder
			String fileName = StringUtils.getFilename(file.getOriginalFilename());
			Path path = Paths.get(UPLOADED_FOLDER + fileName);
			LOGGER.info(" Path: " + UPLOADED_FOLDER + fileName);
			LOGGER.info(" Path: " + path.getFileName());
			LOGGER.info(" Path: " + path.getFileSystem());

			files_path += UPLOADED_FOLDER + path.getFileName() + ",";
			// Files.write with no options creates or truncates the file, so an upload with the
			// same name replaces the earlier file.
			Files.write(path, bytes);

		}
		return files_path;
	}

}
