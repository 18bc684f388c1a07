-- Stand-in for the main database that the app's real download server hands out (bibles.sqlite):
-- the catalogue of languages and Bible versions. stubs/server/download_server.py builds it and
-- serves it; each url_download points at that server, banco_nome names the version's file.
CREATE TABLE idioma (id INTEGER PRIMARY KEY, english_name TEXT, local_name TEXT, flag TEXT, lang_sigla TEXT);
INSERT INTO idioma VALUES (1, 'English', 'English', 'us', 'en');
INSERT INTO idioma VALUES (2, 'Portuguese', 'Português', 'br', 'pt');

CREATE TABLE biblia_versao (id INTEGER PRIMARY KEY, arquivo_download_nome TEXT, url_download TEXT,
    banco_nome TEXT, favorita INTEGER, default_ INTEGER, idioma_id INTEGER, local_instalacao INTEGER,
    sigla TEXT, ano_publicacao INTEGER, versao_nome TEXT, instalado INTEGER);
INSERT INTO biblia_versao VALUES (1, 'kjv.sqlite', 'http://localhost:8765/versions/kjv.sqlite',
    'kjv.sqlite', 0, 1, 1, 0, 'KJV', 1611, 'King James Version', 0);
INSERT INTO biblia_versao VALUES (2, 'asv.sqlite', 'http://localhost:8765/versions/asv.sqlite',
    'asv.sqlite', 0, 0, 1, 0, 'ASV', 1901, 'American Standard Version', 0);
INSERT INTO biblia_versao VALUES (3, 'almeida.sqlite', 'http://localhost:8765/versions/almeida.sqlite',
    'almeida.sqlite', 0, 0, 2, 0, 'ARC', 1911, 'Almeida Revista e Corrigida', 0);
