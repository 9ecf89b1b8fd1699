/* Stand-in for libAS.so, the stitch calibration program that AutoStitcher runs from the native
 * library folder (-t type -v version [-offset o] -i n image...). It matches no features: it prints
 * the given offset back with a score of 0 and an error, so calibration reports failure. */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

int main(int argc, char **argv) {
    const char *offset = "", *missing = NULL;
    clock_t start = clock();
    int i, n = 0;
    for (i = 1; i < argc; i++) {
        if (strcmp(argv[i], "-offset") == 0 && i + 1 < argc) {
            offset = argv[++i];
        } else if (strcmp(argv[i], "-i") == 0 && i + 1 < argc) {
            int j, count = atoi(argv[++i]);
            for (j = 0; j < count && i + 1 < argc; j++, n++)
                if (access(argv[++i], R_OK) != 0 && missing == NULL) missing = argv[i];
        }
    }
    printf("<resultOffset>%s</resultOffset>\n", offset);
    printf("<matcherTime>%.3f</matcherTime>\n", (clock() - start) * 1000.0 / CLOCKS_PER_SEC);
    printf("<resultScore>0</resultScore>\n");
    if (n == 0) printf("<error>no image given</error>\n");
    else if (missing != NULL) printf("<error>cannot read image %s</error>\n", missing);
    else printf("<error>no feature matcher in this stand-in</error>\n");
    return 0;
}
