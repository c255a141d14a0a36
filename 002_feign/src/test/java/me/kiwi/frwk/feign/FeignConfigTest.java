/*
 * Starts the application on a fixed free port and calls its own EchoController through a declared
 * Feign client. It checks that OkHttp is the client in use and how responses turn into results. A
 * 2xx body comes back as the returned string. Other statuses throw FeignRuntimeException carrying
 * the status and the body, even when the body is empty.
 */
package me.kiwi.frwk.feign;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import me.kiwi.frwk.feign.exception.FeignRuntimeException;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.context.annotation.Import;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.SocketUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

/**
 * A client in a *.feign package, created by FeignConfig and sent through OkHttp to this test's own server.
 */
@SpringBootTest(classes = FeignConfigTest.App.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT,
        properties = "feign.okhttp.enabled=true")
class FeignConfigTest {

    /**
     * Chosen once when the class loads, so server.port and echo.url both resolve to the same
     * number.
     */
    private static final int PORT = SocketUtils.findAvailableTcpPort();

    /**
     * DEFINED_PORT makes the server listen on the server.port set here, so the client's URL is
     * known before the context starts.
     */
    @DynamicPropertySource
    static void server(DynamicPropertyRegistry registry) {
        registry.add("server.port", () -> PORT);
        registry.add("echo.url", () -> "http://127.0.0.1:" + PORT);
    }

    @Autowired
    private EchoClient client;

    @Autowired
    private feign.Client feignClient;

    @Test
    void okAnswerReturnsTheBodyAndErrorAnswerThrowsWithStatusAndBody() {
        // With feign.okhttp.enabled=true, the feign.Client bean must be an OkHttpClient.
        assertThat(feignClient).isInstanceOf(feign.okhttp.OkHttpClient.class);
        assertThat(client.echo(200)).isEqualTo("{\"status\":200}");
        assertThatThrownBy(() -> client.echo(404)).isInstanceOfSatisfying(FeignRuntimeException.class, ex -> {
            assertThat(ex.getStatus()).isEqualTo(404);
            // The response body becomes the message unchanged, for example {"status":404}.
            assertThat(ex.getMessage()).isEqualTo("{\"status\":404}");
        });
        assertThatThrownBy(() -> client.echo(503)).isInstanceOfSatisfying(FeignRuntimeException.class,
                ex -> assertThat(ex.getStatus()).isEqualTo(503));
        // A 502 with no body must still raise the exception with its status.
        assertThatThrownBy(() -> client.empty(502)).isInstanceOfSatisfying(FeignRuntimeException.class,
                ex -> assertThat(ex.getStatus()).isEqualTo(502));
    }

    /**
     * The fixed url makes the client call echo.url directly instead of resolving the service by
     * name.
     */
    @FeignClient(name = "echo", url = "${echo.url}")
    interface EchoClient {
        @GetMapping("/echo/{status}")
        String echo(@PathVariable("status") int status);

        @GetMapping("/empty/{status}")
        String empty(@PathVariable("status") int status);
    }

    @SpringBootApplication(scanBasePackages = "me.kiwi")
    @Import(EchoController.class)
    static class App {
    }

    @RestController
    static class EchoController {
        @GetMapping("/echo/{status}")
        ResponseEntity<String> echo(@PathVariable int status) {
            // Echoes the requested status both as the HTTP status and in the JSON body, so the
            // test can check both.
            return ResponseEntity.status(status).header("Content-Type", "application/json").body("{\"status\":" + status + "}");
        }

        @GetMapping("/empty/{status}")
        ResponseEntity<Void> empty(@PathVariable int status) {
            return ResponseEntity.status(status).build();
        }
    }
}
