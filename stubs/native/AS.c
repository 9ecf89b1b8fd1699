/* Stand-in for libAS.so, the stitch calibration program that AutoStitcher runs from the native
 * library folder (-t type -v version [-offset o] -i n image...). It matches no features: when
 * every image reads as an image (a JPEG or BMP file, as the shots are) it prints the given offset
 * back with its lens type (the low byte of the field after width and height, which it adds when
 * missing) set to the -t type, and a score of 1; with no image, or one it cannot read, an error. */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

static int readable(const char *path) {
    unsigned char head[2] = {0};
    FILE *f = fopen(path, "rb");
    if (f == NULL) return 0;
    size_t got = fread(head, 1, 2, f);
    fclose(f);
    return got == 2 && ((head[0] == 0xFF && head[1] == 0xD8) || (head[0] == 'B' && head[1] == 'M'));
}

/* count_(radius_x_y_yaw_pitch_roll per lens)_width_height[_type], the version in the type's second byte */
static void print_offset(const char *offset, int type) {
    int n = atoi(offset), fields = 0;
    const char *p = offset, *end;
    while (n > 0 && fields < 6 * n + 3 && (p = strchr(p, '_')) != NULL) {
        p++;
        fields++;
    }
    if (n > 0 && fields == 6 * n + 3) {
        end = strchr(p, '_');
        if (end == NULL) end = p + strlen(p);
        printf("%.*s%d%s", (int) (p - offset), offset, (atoi(p) & 0xFF00) | (type & 0xFF), end);
    } else if (n > 0 && fields == 6 * n + 2) {
        printf("%s_%d", offset, type & 0xFF);
    } else {
        printf("%s", offset);
    }
}

int main(int argc, char **argv) {
    const char *offset = "", *missing = NULL;
    clock_t start = clock();
    int i, n = 0, type = 0;
    for (i = 1; i < argc; i++) {
        if (strcmp(argv[i], "-offset") == 0 && i + 1 < argc) {
            offset = argv[++i];
        } else if (strcmp(argv[i], "-t") == 0 && i + 1 < argc) {
            type = atoi(argv[++i]);
        } else if (strcmp(argv[i], "-i") == 0 && i + 1 < argc) {
            int j, count = atoi(argv[++i]);
            for (j = 0; j < count && i + 1 < argc; j++, n++)
                if (!readable(argv[++i]) && missing == NULL) missing = argv[i];
        }
    }
    int ok = n > 0 && missing == NULL;
    printf("<resultOffset>");
    if (ok) print_offset(offset, type);
    else printf("%s", offset);
    printf("</resultOffset>\n");
    printf("<matcherTime>%.3f</matcherTime>\n", (clock() - start) * 1000.0 / CLOCKS_PER_SEC);
    printf("<resultScore>%d</resultScore>\n", ok ? 1 : 0);
    if (n == 0) printf("<error>no image given</error>\n");
    else if (missing != NULL) printf("<error>cannot read image %s</error>\n", missing);
    return 0;
}
