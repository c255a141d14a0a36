/*
 * Starts a full application on a random port that scans me.kiwi, with the swagger2 and storage
 * settings given as test properties. It checks the framework's behaviour end to end through real
 * HTTP, MockMvc and injected beans. The nested App adds one Orika class map and imports
 * TestController, whose endpoints each trigger one case: JSON date binding, validation failures, a
 * thrown exception and Orika-mapped results. All tests share one context, so the test that
 * switches the active profile restores it in finally.
 */
package me.kiwi.frwk;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.validation.Valid;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import io.swagger.annotations.ApiOperation;
import me.kiwi.core.Out;
import me.kiwi.frwk.orika.OrikaMapperFactoryConfigurer;
import me.kiwi.frwk.storage.StorageException;
import me.kiwi.frwk.storage.assist.UploadAssist;
import me.kiwi.frwk.storage.service.IStorageService;
import me.kiwi.frwk.webmvc.OrikaBaseController;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.util.StreamUtils;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The jobs of 001_frwk, through an application that scans me.kiwi as a using application does.
 */
@ExtendWith(OutputCaptureExtension.class)
@AutoConfigureMockMvc
@SpringBootTest(classes = FrwkJobsTest.App.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "swagger2.enabled=true", "swagger2.title=Test API",
        "swagger2.globals.token.name=X-Token", "swagger2.globals.token.paramType=header",
        "swagger2.globals.token.modelRefer=string",
        "swagger2.auths.auth.name=Authorization", "swagger2.auths.auth.paramType=header",
        "config.storage.location=target/storage" })
class FrwkJobsTest {

    // Sends real requests to the random port, so they pass through the whole servlet container,
    // including its error dispatch.
    @Autowired
    private TestRestTemplate rest;

    // MockMvc runs without the container, so a request to /error can carry the exception attribute
    // directly.
    @Autowired
    private MockMvc mvc;

    // A mutable environment, used to switch the active profile while the application is running.
    @Autowired
    private ConfigurableEnvironment environment;

    @Autowired
    private UploadAssist uploadAssist;

    @Autowired
    private IStorageService storageService;

    @Test
    void jsonDatesRoundTripInTheConfiguredLayoutAndNullsAreLeftOut() {
        // Sends the timestamps in the "yyyy-MM-dd HH:mm:ss" layout and day in the "yyyy-MM-dd"
        // layout, with note explicitly null.
        String body = "{\"name\":\"a\",\"at\":\"2024-01-02 03:04:05\",\"day\":\"2024-01-02\",\"date\":\"2024-01-02 03:04:05\",\"note\":null}";
        Map<String, Object> out = rest.postForObject("/t/json", json(body), Map.class);
        // The echo must give back each date in the layout it came in, and note must be absent from
        // the response, not present as null.
        assertThat(out).containsEntry("at", "2024-01-02 03:04:05").containsEntry("day", "2024-01-02")
                .containsEntry("date", "2024-01-02 03:04:05").doesNotContainKey("note");
    }

    @Test
    void eachRequestIsLoggedWithItsTimeSpent(CapturedOutput output) throws InterruptedException {
        // The loop below polls the captured output up to 50 times, 100 ms apart (about 5 seconds),
        // because the log line can appear after the response has returned.
        rest.getForObject("/t/boom", String.class);
        for (int i = 0; i < 50 && !output.getOut().contains("consume"); i++) {
            Thread.sleep(100);
        }
        // Expected shape, for example "GET /t/boom by [anonymous] with null consume 12ms": method,
        // path, the user shown as [anonymous], a null value and the elapsed milliseconds.
        assertThat(output.getOut()).containsPattern("GET /t/boom by \\[anonymous\\] with null consume \\d+ms");
    }

    @Test
    void exceptionsBecomeTheAdviceBody() {
        // Both name and at are null, yet the error list must hold the "must not be null" message
        // exactly once.
        Map<String, Object> invalid = rest.postForObject("/t/json", json("{}"), Map.class);
        assertThat(invalid).containsEntry("code", false).containsEntry("status", "BAD_REQUEST").containsEntry("path", "/t/json");
        assertThat((List<Object>) invalid.get("error")).containsExactly("must not be null");

        // age=-1 breaks @Min(0) on a form-bound object; the single error entry reads like a
        // field-to-message map that begins with "{age=".
        Map<String, Object> form = rest.getForObject("/t/form?age=-1", Map.class);
        assertThat(form).containsEntry("code", false).containsEntry("status", "BAD_REQUEST").containsEntry("path", "/t/form");
        assertThat((List<Object>) form.get("error")).hasSize(1).first().asString().startsWith("{age=");

        // Leaving out the required name parameter gives BAD_REQUEST with a single string error
        // that names 'name', not a list.
        Map<String, Object> missing = rest.getForObject("/t/param", Map.class);
        assertThat(missing).containsEntry("code", false).containsEntry("status", "BAD_REQUEST");
        assertThat((String) missing.get("error")).contains("'name'");

        // @Min on a plain method parameter is checked because the controller carries @Validated.
        // The error is a list holding one map whose only value is the constraint message.
        Map<String, Object> method = rest.getForObject("/t/min?n=-1", Map.class);
        assertThat(method).containsEntry("code", false).containsEntry("status", "BAD_REQUEST");
        assertThat((List<Map<String, Object>>) method.get("error")).hasSize(1).first().satisfies(
                err -> assertThat(err.values()).containsExactly("must be greater than or equal to 0"));

        // An unhandled exception gives status 500 as a number, unlike the BAD_REQUEST name in the
        // cases above, along with its message, its class name and the path.
        Map<String, Object> boom = rest.getForObject("/t/boom", Map.class);
        assertThat(boom).containsEntry("code", false).containsEntry("status", 500).containsEntry("error", "boom")
                .containsEntry("exception", IllegalStateException.class.getName()).containsEntry("path", "/t/boom");
    }

    @Test
    void unknownPathGivesTheErrorJson() {
        HttpHeaders headers = new HttpHeaders();
        // Asking for JSON makes the container's 404 come back as the error JSON instead of an HTML
        // page.
        headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
        ResponseEntity<Map> res = rest.exchange("/nowhere", HttpMethod.GET, new HttpEntity<>(headers), Map.class);
        assertThat(res.getStatusCodeValue()).isEqualTo(404);
        assertThat(res.getBody()).containsEntry("code", false).containsEntry("status", 404).containsEntry("path", "/nowhere");
    }

    @Test
    void errorJsonCarriesTheStackTraceOutsideProdOnly() throws Exception {
        // RequestDispatcher.ERROR_EXCEPTION is the attribute the servlet container sets on an
        // error dispatch; setting it here makes /error render this exception.
        MockHttpServletRequestBuilder error = get("/error").accept(MediaType.APPLICATION_JSON)
                .requestAttr(RequestDispatcher.ERROR_EXCEPTION, new IllegalStateException("boom"));
        // Without the prod profile, the stack trace must be included.
        mvc.perform(error).andExpect(jsonPath("$.trace").exists());
        // With prod active the trace must be left out. finally resets the active profiles to none,
        // so later tests in the shared context are not affected.
        environment.setActiveProfiles("prod");
        try {
            mvc.perform(error).andExpect(jsonPath("$.code").value(false)).andExpect(jsonPath("$.trace").doesNotExist());
        } finally {
            environment.setActiveProfiles();
        }
    }

    @Test
    void swaggerDocumentsAnnotatedHandlersWithTheGlobalHeader() {
        // The docs must list the annotated /t/json, the X-Token header from swagger2.globals, the
        // configured title and an Authorization security definition. /t/boom has no @ApiOperation
        // and must not appear.
        String docs = rest.getForObject("/v2/api-docs", String.class);
        assertThat(docs).contains("\"/t/json\"", "\"name\":\"X-Token\"", "\"in\":\"header\"", "\"title\":\"Test API\"",
                "\"securityDefinitions\":{\"Authorization\"").doesNotContain("/t/boom");
        // The page is served through the resource handler in Swagger2UIConfig.
        assertThat(rest.getForEntity("/swagger-ui.html", String.class).getStatusCodeValue()).isEqualTo(200);
    }

    @Test
    void orikaMapsAnEntityAndAPageIntoTheViewWithTheRegisteredMapping() {
        // The registered class map turns Fruit into FruitView: name goes to title, and price is
        // copied by the default mapping.
        Map<String, Object> one = rest.getForObject("/t/one", Map.class);
        assertThat(one).containsEntry("code", true);
        assertThat((Map<String, Object>) one.get("data")).containsEntry("title", "apple").containsEntry("price", 3);

        // Page index 1 of size 2 over a total of 5 must keep totalElements 5 and number 1 after
        // mapping, with each content item mapped to a FruitView.
        Map<String, Object> page = (Map<String, Object>) rest.getForObject("/t/page", Map.class).get("data");
        assertThat(page).containsEntry("totalElements", 5).containsEntry("number", 1);
        assertThat((List<Map<String, Object>>) page.get("content")).extracting(m -> m.get("title")).containsExactly("pear", "plum");
    }

    @Test
    void uploadStoresUnderTheKeyAndRefusesKeysOutsideTheFolder() throws IOException {
        Path stored = Paths.get("target/storage/avatar/1/a.png");
        // upload returns the key it stored under, and the file lands at
        // target/storage/avatar/1/a.png, inside config.storage.location.
        assertThat(uploadAssist.upload(new MockMultipartFile("file", "a.png", null, "one".getBytes()), "/avatar/1/a.png")).isEqualTo("/avatar/1/a.png");
        // A second upload to the same key overwrites the file, so its content becomes "two".
        uploadAssist.upload(new MockMultipartFile("file", "a.png", null, "two".getBytes()), "/avatar/1/a.png");
        assertThat(stored).hasContent("two");

        // A key that climbs out of the folder with ".." must be refused with StorageException, and
        // nothing may be written beside the storage folder.
        assertThatThrownBy(() -> uploadAssist.upload(new MockMultipartFile("file", "b.png", null, "x".getBytes()), "/../b.png"))
                .isInstanceOf(StorageException.class);
        assertThat(Paths.get("target/b.png")).doesNotExist();
    }

    @Test
    void storageServiceStoresListsLoadsAndDeletesByFilename() throws IOException {
        // Clearing first keeps files left by the upload test out of loadAll's listing, since both
        // tests use target/storage.
        storageService.deleteAll();
        storageService.init();
        storageService.store(new MockMultipartFile("file", "a.txt", null, "aaa".getBytes()));
        storageService.store(new MockMultipartFile("file", "b.txt", null, "bbb".getBytes()));
        // Only direct children, relative to the root, are expected.
        assertThat(storageService.loadAll().map(Path::toString)).containsExactlyInAnyOrder("a.txt", "b.txt");
        assertThat(StreamUtils.copyToString(storageService.loadAsResource("b.txt").getInputStream(), UTF_8)).isEqualTo("bbb");
        // A missing file raises an exception instead of returning an unreadable resource.
        assertThatThrownBy(() -> storageService.loadAsResource("c.txt")).isInstanceOf(StorageException.class);

        storageService.deleteAll();
        // deleteAll removes the root folder itself, not only the files inside it.
        assertThat(Paths.get("target/storage")).doesNotExist();
    }

    // Marks the raw string as JSON so that it reaches @RequestBody as JSON.
    private static HttpEntity<String> json(String body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return new HttpEntity<>(body, headers);
    }

    @SpringBootApplication(scanBasePackages = "me.kiwi")
    @Import(TestController.class)
    static class App {

        @Bean
        OrikaMapperFactoryConfigurer fruitMapping() {
            // Maps Fruit.name to FruitView.title; byDefault copies the fields with the same name
            // on both sides, such as price.
            return factory -> factory.classMap(Fruit.class, FruitView.class).field("name", "title").byDefault().register();
        }
    }

    // @Validated on the class turns on constraint checks for plain method parameters, such as @Min
    // on n.
    @RestController
    @Validated
    static class TestController extends OrikaBaseController {

        @ApiOperation("echo")
        @PostMapping("/t/json")
        Dates json(@Valid @RequestBody Dates dates) {
            return dates;
        }

        @GetMapping("/t/form")
        String form(@Valid Form form) {
            return "ok";
        }

        @GetMapping("/t/param")
        String param(@RequestParam String name) {
            return name;
        }

        @GetMapping("/t/min")
        String min(@RequestParam @Min(0) int n) {
            return "ok";
        }

        @GetMapping("/t/boom")
        String boom() {
            throw new IllegalStateException("boom");
        }

        @GetMapping("/t/one")
        Out one() {
            // The test reads code true and data carrying title and price, so the Fruit reaches the
            // client as a FruitView wrapped in Out.
            return wrapper(new Fruit("apple", 3), FruitView.class);
        }

        @GetMapping("/t/page")
        Out page() {
            // PageRequest.of(1, 2) with a total of 5 describes the second page of size 2, which
            // holds pear and plum.
            return wrapper(new PageImpl<>(Arrays.asList(new Fruit("pear", 1), new Fruit("plum", 2)), PageRequest.of(1, 2), 5), FruitView.class);
        }
    }

    // name and at are required. day and date test the date layouts, and note tests that null
    // values are left out.
    public static class Dates {
        @NotNull
        public String name;
        @NotNull
        public LocalDateTime at;
        public LocalDate day;
        public Date date;
        public String note;
    }

    // Bound from query parameters through its setter; the @Min(0) on age triggers the form
    // failure.
    public static class Form {
        @Min(0)
        private int age;

        public void setAge(int age) {
            this.age = age;
        }

        public int getAge() {
            return age;
        }
    }

    // Has no no-argument constructor, and differs from FruitView only in name versus title.
    public static class Fruit {
        public String name;
        public int price;

        Fruit(String name, int price) {
            this.name = name;
            this.price = price;
        }
    }

    public static class FruitView {
        public String title;
        public int price;
    }
}
